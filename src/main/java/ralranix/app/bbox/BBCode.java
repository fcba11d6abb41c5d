package ralranix.app.bbox;

/**
 * Codes by which RAMP finds the components of a model.
 */
public class BBCode {

	public static void init() {}
}
