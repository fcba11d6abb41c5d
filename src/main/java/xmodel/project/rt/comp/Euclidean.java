package xmodel.project.rt.comp;

import xplugin.comp.extended.design.DCell;

/**
 * A runtime component laid out on a grid of rows and columns.
 */
public interface Euclidean {

	/**
	 * True when it is shown in a zoom viewer, whose grid grows outward.
	 */
	boolean isZoomView();

	DCell.BoundaryMode getBoundaryMode();
}
