package xmodel.util;

/**
 * Told that something changed.
 */
@FunctionalInterface
public interface Pinger {
	void ping();
}
