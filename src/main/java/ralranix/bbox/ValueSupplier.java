package ralranix.bbox;

/**
 * Hands RAMP the current runtime object behind a code.
 */
public interface ValueSupplier<T> {
	T get();
}
