package xmodel.util.symres;

/**
 * Resolves the names of components that other components refer to.
 */
public class SymbolManager {

	public static void purge() {}

	public static void reInitAll() {}
}
