package xmodel.project.rt.comp;

import xmodel.project.rt.driver.Driver;
import xmodel.runtime.code.RCapsule;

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

	RCapsule getMyParent();

	/**
	 * The driver that shows it, and through it the run.
	 */
	Driver driver();

	int rowDim();

	int colDim();

	Double cellSize();
}
