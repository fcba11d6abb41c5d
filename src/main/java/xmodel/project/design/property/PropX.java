package xmodel.project.design.property;

import javafx.scene.Node;

/**
 * One editable property of a component: its value and the control that edits it in the property
 * pane.
 */
public interface PropX<T> {

	/**
	 * Whether a build is missing (Raw), out of date (Stale) or up to date (Fresh).
	 */
	enum PStatus { Raw, Stale, Fresh }

	T getVal();

	Node getControl();

	/**
	 * Releases the bindings made when the control was attached to a component.
	 */
	default void disconnect() {}
}
