package xmodel.project.design.comp;

import java.util.ArrayList;
import java.util.List;

import xmodel.project.design.view.Token;
import xmodel.project.rt.driver.CellDriver;
import xmodel.project.rt.property.PStatusProperty;
import xmodel.project.rt.zoom.ZoomViewer;

import xplugin.comp.extended.design.DCell;

/**
 * What a cell matrix is made from: its grid, its cells' size and colours, and the code of a
 * cell's initial and next values. A source of the grid's settings alone, such as the cell editor
 * pane, leaves the rest to the defaults.
 */
public interface DCellLike {

	Double getCols();

	Double getRows();

	Double getCellSize();

	Double getCellScale();

	ArrayList<String> getCellColors();

	default CellDriver getMainCellDriver() { return null; }

	default CellDriver buildCellDriver() { return null; }

	default CellDriver buildCellDriver(ZoomViewer viewer) { return null; }

	default List<String> getCellActors() { return List.of(); }

	default String getName() { return ""; }

	default Component.ActorMode getCellActorMode() { return Component.ActorMode.Internal; }

	default String getCellDistribution() { return null; }

	default String getCellInitValue() { return null; }

	default String getCellNextValue() { return null; }

	default DCell.BoundaryMode getBoundaryMode() { return DCell.BoundaryMode.Wrap; }

	default PStatusProperty getCellDistribPStatus() { return null; }

	default PStatusProperty getCellInitPStatus() { return null; }

	default PStatusProperty getCellNextPStatus() { return null; }

	default Integer getCellZoomMag() { return 1; }

	default Boolean isCellZoomView() { return false; }

	default Token getToken() { return null; }
}
