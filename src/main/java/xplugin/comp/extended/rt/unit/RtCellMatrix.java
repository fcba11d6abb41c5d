/*
 * Turns the DCell's Init and Next code into squib controllers in the constructor, and instantiate
 * then makes them functions of row and column. reset sizes two matrices from the driver's cell
 * properties, fills the current one from Init and then lays the display's initial values over it.
 * At epoch K0, step writes each cell's Next value into the second matrix while get reads only the
 * first, so every cell sees the old values; shift then swaps the two. The calls must come in
 * order: constructor, instantiate, reset, then step and shift.
 */
package xplugin.comp.extended.rt.unit;

import java.util.function.BiFunction;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.event.EventType;

import attach.util.NLMatrix;

import xmodel.project.build.CapBuildData;
import xmodel.project.rt.comp.Euclidean;
import xmodel.project.rt.comp.RtComponent;
import xmodel.project.rt.driver.CellDriver;
import xmodel.project.rt.driver.Driven;
import xmodel.project.rt.frame.Actor;
import xmodel.project.rt.property.SquibBank;
import xmodel.project.rt.property.SquibController;
import xmodel.runtime.Clock;
import xmodel.runtime.code.RCapsule;
import xmodel.util.VCoord;

import xplugin.comp.extended.design.DCell;
import xplugin.property.rt.RtCellX;

/**
 * The runtime form of a cell matrix: at reset each cell takes its Init value, then the initial
 * values set on its display; at each step every cell computes its Next value from the current
 * ones, which the shift makes current.
 */
public class RtCellMatrix extends RtComponent implements Euclidean, Actor, Driven {

	private final DCell cell;
	private final CellDriver driver;
	protected final SquibBank.SquibBankItems items;
	private BiFunction<Integer, Integer, Double> initRule, nextRule;
	/**
	 * values holds the current step and next the one being computed; shift swaps them instead of
	 * copying.
	 */
	private NLMatrix<Double> values, next;

	@SuppressWarnings("unchecked")
	public RtCellMatrix(RCapsule parent, DCell cell, SquibBank.SquibBankItems items) {
		this.parent = parent;
		this.cell = cell;
		this.items = items;
		// This takes the design's main driver, so the matrix draws on the token's own display.
		driver = cell.buildCellDriver();
		items.put("init", new SquibController(new RtCellX(parent, cell.getCellInitValue(), cell, "Init",
				new CapBuildData.CompBuildData(), cell.getCellInitPStatus()), parent));
		items.put("next", new SquibController(new RtCellX(parent, cell.getCellNextValue(), cell, "Next",
				new CapBuildData.CompBuildData(), cell.getCellNextPStatus()), parent));
	}

	@SuppressWarnings("unchecked")
	@Override
	public void instantiate(RtComponent firedBy) {
		// Every squib filed under this name is instantiated, including those added by subclasses,
		// before Init and Next are taken as row and column functions.
		for (SquibController squib : items.values())
			squib.instantiate(parent, this, null);
		initRule = (BiFunction<Integer, Integer, Double>) items.get("init").instantiate(parent, this);
		nextRule = (BiFunction<Integer, Integer, Double>) items.get("next").instantiate(parent, this);
	}

	@Override
	public void reset(Clock clock) {
		// The size is read from the driver at every reset, so a changed Rows or Cols takes effect
		// at the next reset.
		int rows = driver.getCellProps().getRows().intValue(), cols = driver.getCellProps().getCols().intValue();
		values = NLMatrix.create(rows, cols, this);
		next = NLMatrix.create(rows, cols, this);
		for (int row = 0; row < rows; row++)
			for (int col = 0; col < cols; col++)
				values.set(row, col, initRule.apply(row, col));
		// Initial values beyond the current size are skipped; for example, one at row 25 is
		// dropped when Rows is 20.
		for (VCoord v : driver.getInitials())
			if (v.row < rows && v.col < cols)
				values.set(v.row, v.col, v.value);
	}

	@Override
	public void step(Clock.Epoch epoch) {
		// Next values are computed only in epoch K0; every other epoch does nothing here.
		if (epoch != Clock.Epoch.K0)
			return;
		for (int row = 0; row < values.rows; row++)
			for (int col = 0; col < values.cols; col++)
				next.set(row, col, nextRule.apply(row, col));
	}

	@Override
	public void shift() {
		// The old current matrix becomes the next buffer, and the next K0 step overwrites every
		// one of its cells.
		NLMatrix<Double> old = values;
		values = next;
		next = old;
	}

	@Override
	public int rowDim() { return values.rows; }

	@Override
	public int colDim() { return values.cols; }

	/**
	 * A cell's current value; past the edge, the cell across the matrix when it wraps, else 0.
	 */
	public Double get(int row, int col) {
		// Wrap uses floorMod, so negative indices land on the far side: with 20 rows, row -1 reads
		// row 19 and row 20 reads row 0.
		if (cell.getBoundaryMode() == DCell.BoundaryMode.Wrap) {
			row = Math.floorMod(row, values.rows);
			col = Math.floorMod(col, values.cols);
		} else if (row < 0 || col < 0 || row >= values.rows || col >= values.cols)
			return 0.0;
		return values.get(row, col);
	}

	/**
	 * Sets a cell's current value.
	 */
	public void set(int row, int col, Double value) { values.set(row, col, value); }

	/**
	 * The mode is read from the design on every call, so a change shows up at once.
	 */
	public boolean isWrapping() { return getBoundaryMode() == DCell.BoundaryMode.Wrap; }

	/**
	 * Draws a cell's colour brighter (above 1) or darker (below 1) until the factors are reset.
	 */
	public void setBrightnessFactor(int row, int col, double factor) { driver.setBrightnessFactor(row, col, factor); }

	public void resetBrightnessFactor() { driver.resetBrightnessFactor(); }

	/**
	 * The text shown over a cell, from its row and column.
	 */
	public void setToolTip(BiFunction<Integer, Integer, String> tipFactory) { driver.setToolTip(tipFactory); }

	public <E extends Event> void addMouseListener(EventType<E> type, EventHandler<? super E> handler) { driver.addMouseListener(type, handler); }

	@Override
	public boolean isZoomView() { return false; }

	@Override
	public RCapsule getMyParent() { return parent; }

	@Override
	public CellDriver driver() { return driver; }

	@Override
	public Double cellSize() { return driver.getCellProps().getCellSize(); }

	@Override
	public DCell.BoundaryMode getBoundaryMode() { return cell.getBoundaryMode(); }

	@Override
	public CellDriver getDriver() { return driver; }

	@Override
	public String getType() { return "RtCellMatrix"; }
}
