package ralranix.bbox;

/**
 * The kinds of RAMP box.
 */
public class BoxKinds {

	public enum Kind {
		Plain(0);

		public final int value;

		Kind(int value) { this.value = value; }
	}
}
