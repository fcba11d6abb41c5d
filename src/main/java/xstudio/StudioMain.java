package xstudio;

/**
 * Tells whether the designer runs inside the studio; the designer alone is not.
 */
public class StudioMain {
	public static boolean isStudio = false;
}
