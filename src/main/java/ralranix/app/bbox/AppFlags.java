package ralranix.app.bbox;

/**
 * Flags shared by the RAMP controls.
 */
public class AppFlags {

	/**
	 * While set, control panes ignore their own events, so values can be set from outside.
	 */
	public static boolean suppressEvents = false;
}
