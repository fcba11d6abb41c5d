package xmodel.runtime.code;

/**
 * Finds a runtime component by name.
 */
public interface CompGetter {
	Object get(String name);
}
