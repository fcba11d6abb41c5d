package xmodel.project.rt.property;

import java.util.HashMap;

/**
 * The built properties of a build, kept so that the next build can reuse those that did not
 * change: an account per capsule, items per component.
 */
public class SquibBank {

	/**
	 * A component's built properties by property name.
	 */
	public static class SquibBankItems extends HashMap<String, SquibController> {
		private static final long serialVersionUID = 1L;
	}

	/**
	 * A capsule's components' items by component name.
	 */
	public static class SquibBankAcct extends HashMap<String, SquibBankItems> {
		private static final long serialVersionUID = 1L;

		public SquibBankItems getItems(String compName) {
			return computeIfAbsent(compName, k -> new SquibBankItems());
		}
	}
}
