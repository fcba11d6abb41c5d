package ralranix.bbox;

/**
 * How a RAMP box shows its code.
 */
public class BBoxOptions {

	public enum Mode {
		DEFAULT("default");

		public final String value;

		Mode(String value) { this.value = value; }
	}
}
