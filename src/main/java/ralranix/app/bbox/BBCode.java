package ralranix.app.bbox;

import ralranix.RampController;
import ralranix.bbox.ValueSupplier;

/**
 * Codes by which RAMP finds the components of a model: a code, the kind of object it names, and
 * the supplier of that object while the model runs.
 */
public class BBCode {

	public final String code;
	public final String type;
	public final RampController ramp;
	public ValueSupplier<?> valueSupplier = null;

	private BBCode(String code, String type, RampController ramp) {
		this.code = code;
		this.type = type;
		this.ramp = ramp;
	}

	/**
	 * Null when there is no code to find the component by.
	 */
	public static BBCode create(String code, String type, RampController ramp) {
		if (code == null || code.isBlank())
			return null;
		return new BBCode(code, type, ramp);
	}

	public static void init() {}
}
