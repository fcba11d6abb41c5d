/*
 * Keeps a cell matrix's size, cell size, Init and Next code, boundary mode and colour list as
 * editable properties that mark the component dirty when they change. Both init and setup end in
 * the private init, which makes the main CellDriver on the token's canvas and opens a zoom viewer,
 * with its own driver, on a double click. buildCellDriver without a viewer hands back that main
 * driver, so init or setup must run before a build. build wraps a runtime cell matrix around the
 * squib items for this name.
 */
package xplugin.comp.extended.design;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.canvas.Canvas;
import javafx.scene.layout.Pane;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

import common.BaseApp;

import xmodel.project.Capsule;
import xmodel.project.design.comp.Component;
import xmodel.project.design.comp.DCellLike;
import xmodel.project.design.property.CodeX;
import xmodel.project.design.property.ColorPalette;
import xmodel.project.rt.comp.RtComponent;
import xmodel.project.rt.driver.CellDriver;
import xmodel.project.rt.property.PStatusProperty;
import xmodel.project.rt.property.SquibBank;
import xmodel.project.rt.zoom.ZoomViewer;
import xmodel.runtime.code.RCapsule;
import xmodel.util.NumberField;

import xplugin.comp.extended.rt.unit.RtCellMatrix;
import xplugin.property.design.DoubleX;
import xplugin.property.design.IntegerX;

/**
 * A cell matrix: rows by cols cells whose Init code gives each cell's first value and whose Next
 * code its value at the next step, Java expressions over row, col and cells.get(row, col). The
 * token draws the cells; a double click opens a zoom viewer on them.
 */
@XmlRootElement(name = "DCell")
public class DCell extends Component implements DCellLike {

	/**
	 * Past the edge a cell is 0 (Edge), or the cell across the matrix (Wrap).
	 */
	public enum BoundaryMode { Edge, Wrap }

	/**
	 * With these defaults the matrix is 20 by 20 with cells of size 8. Each cell starts at 0, and
	 * because Next reads the cell itself, it keeps its value at each step.
	 */
	private final IntegerX rows = new IntegerX("Rows", 20);
	private final IntegerX cols = new IntegerX("Cols", 20);
	private final DoubleX cellSize = new DoubleX("Cell size", 8);
	private final CodeX init = new CodeX("Init", "0");
	private final CodeX next = new CodeX("Next", "cells.get(row, col)");
	private BoundaryMode boundaryMode = BoundaryMode.Wrap;
	/**
	 * The list starts as a copy of the palette's default colours. getCellColors returns this list
	 * itself, so callers change it in place.
	 */
	private final ArrayList<String> cellColors = new ArrayList<>(ColorPalette.DEFAULT_COLORS);
	/**
	 * mainDriver stays null until init or setup has run the private init.
	 */
	private CellDriver mainDriver;

	public DCell() {
		properties.put("Rows", rows);
		properties.put("Cols", cols);
		properties.put("Cell size", cellSize);
		properties.put("Init", init);
		properties.put("Next", next);
		// Listeners on the three number fields and on both codes mark the component dirty on any
		// change.
		for (NumberField field : List.of(rows.getValueField(), cols.getValueField(), cellSize.getValueField()))
			field.valueProperty().addListener((obs, oldVal, newVal) -> setDirty());
		for (CodeX code : List.of(init, next))
			code.valueProperty().addListener((obs, oldVal, newVal) -> setDirty());
	}

	@Override
	public void init(BaseApp app, Capsule parent, String name, double xPos, double yPos) {
		super.init(app, parent, name, xPos, yPos);
		// The base init runs first, so the token exists before the drivers are attached to its
		// node.
		init();
	}

	@Override
	public void setup(BaseApp app, Capsule parent) {
		super.setup(app, parent);
		init();
	}

	private void init() {
		// The token's pane holds the drawing canvas as its first child. The main driver draws
		// there and has no zoom viewer.
		Pane pane = (Pane) token.getNode();
		mainDriver = new CellDriver(this, (Canvas) pane.getChildren().get(0), pane, null);
		mainDriver.dump();
		pane.setOnMouseClicked(event -> {
			// A zoom opens only on a double click, and only while the build manager has a current
			// capsule. The viewer magnifies by getCellZoomMag, which is 3.
			if (event.getClickCount() == 2 && mainApp.getBuildManager().currentCapsule() != null)
				buildCellDriver(new ZoomViewer(getName(), getCellZoomMag())).dump();
		});
	}

	@Override
	public CompType getCompType() { return CompType.Compound; }

	@Override
	@XmlAttribute(name = "rows")
	public Double getRows() { return rows.getVal().doubleValue(); }
	public void setRows(Double val) { rows.setValue(val); }

	@Override
	@XmlAttribute(name = "cols")
	public Double getCols() { return cols.getVal().doubleValue(); }
	public void setCols(Double val) { cols.setValue(val); }

	@Override
	@XmlAttribute(name = "cellSize")
	public Double getCellSize() { return cellSize.getVal(); }
	public void setCellSize(Double val) { cellSize.setValue(val); }

	@Override
	@XmlElement(name = "init")
	public String getCellInitValue() { return init.getValue(); }
	public void setCellInitValue(String code) { init.setValue(code); }

	@Override
	@XmlElement(name = "next")
	public String getCellNextValue() { return next.getValue(); }
	public void setCellNextValue(String code) { next.setValue(code); }

	@Override
	@XmlAttribute(name = "boundary")
	public BoundaryMode getBoundaryMode() { return boundaryMode; }
	/**
	 * The boundary mode has no field listener, so its setter marks the component dirty itself.
	 */
	public void setBoundaryMode(BoundaryMode mode) {
		boundaryMode = mode;
		setDirty();
	}

	@Override
	@XmlElementWrapper(name = "cellColors")
	@XmlElement(name = "color")
	public ArrayList<String> getCellColors() { return cellColors; }

	@Override
	public Double getCellScale() { return 1.0; }

	@Override
	public PStatusProperty getCellInitPStatus() { return new PStatusProperty(init); }

	@Override
	public PStatusProperty getCellNextPStatus() { return new PStatusProperty(next); }

	@Override
	public Integer getCellZoomMag() { return 3; }

	@Override
	public CellDriver getMainCellDriver() { return mainDriver; }

	@Override
	public CellDriver buildCellDriver() {
		// This returns the main driver itself, not a new one, after giving it the current run
		// manager. Repeated calls rebind the same driver.
		mainDriver.setRunManager(mainApp.getRunManager());
		return mainDriver;
	}

	@Override
	public CellDriver buildCellDriver(ZoomViewer viewer) {
		// A zoom driver draws on the viewer's canvas and has no pane. It starts with a copy of the
		// main driver's list of initial values, so adding to one list does not change the other.
		CellDriver driver = new CellDriver(this, viewer.getCanvas(), null, viewer);
		driver.getInitials().addAll(mainDriver.getInitials());
		driver.setRunManager(mainApp.getRunManager());
		// Closing the viewer removes its driver from the run manager.
		viewer.setOnClosed(() -> mainApp.getRunManager().removeDriver(driver));
		return driver;
	}

	@Override
	public RtComponent build(RCapsule p, SquibBank.SquibBankAcct eq, SquibBank.SquibBankAcct oldEq) {
		// Only the squib items for this name go to the matrix; oldEq is not passed on here.
		return join(new RtCellMatrix(p, this, eq.getItems(getName())));
	}

	@Override
	public DCell clone() {
		DCell copy = new DCell();
		copy.duplicate(this);
		return copy;
	}

	@Override
	protected void duplicate(Component component) {
		// Everything is copied, including the colours: the list is cleared and refilled, so the
		// copy keeps its own list. The boundary mode is set on the field directly, so copying it
		// does not mark the copy dirty.
		DCell source = (DCell) component;
		setName(source.getName());
		setDescription(source.getDescription());
		setRows(source.getRows());
		setCols(source.getCols());
		setCellSize(source.getCellSize());
		setCellInitValue(source.getCellInitValue());
		setCellNextValue(source.getCellNextValue());
		boundaryMode = source.getBoundaryMode();
		cellColors.clear();
		cellColors.addAll(source.getCellColors());
	}
}
