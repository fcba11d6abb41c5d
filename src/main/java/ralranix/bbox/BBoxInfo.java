package ralranix.bbox;

/**
 * What RAMP knows of a black box: the kind of object a code stands for.
 */
public class BBoxInfo {

	public enum Kind {
		Default("Default");

		public final String type;

		Kind(String type) {
			this.type = type;
		}
	}
}
