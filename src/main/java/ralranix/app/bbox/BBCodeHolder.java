package ralranix.app.bbox;

/**
 * A component that RAMP reaches by its code.
 */
public interface BBCodeHolder {
	BBCode getBBCode();
}
