package xmodel.project.design.property;

/**
 * A component's property pane.
 */
public interface PropX {

	/**
	 * Whether a build is missing (Raw), out of date (Stale) or up to date (Fresh).
	 */
	enum PStatus { Raw, Stale, Fresh }
}
