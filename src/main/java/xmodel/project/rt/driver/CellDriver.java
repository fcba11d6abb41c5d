package xmodel.project.rt.driver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BiFunction;

import javafx.beans.property.ObjectProperty;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.event.EventType;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.Region;

import xmodel.project.design.comp.DCellLike;
import xmodel.project.design.property.ColorPalette;
import xmodel.project.rt.comp.MAgent;
import xmodel.project.rt.zoom.ZoomViewer;
import xmodel.runtime.RunManager;
import xmodel.runtime.code.RCapsule;
import xmodel.util.ICoord;
import xmodel.util.VCoord;

import xplugin.comp.extended.design.DCell;
import xplugin.comp.extended.design.DSim;
import xplugin.comp.extended.rt.unit.RtCellMatrix;
import xplugin.comp.extended.rt.unit.RtSimWorld;

/**
 * Draws a running cell matrix, each cell in the colour of its value, and a sim world's agents over
 * its cells. A click on a cell gives it the next colour's value as its initial value, which the
 * matrix takes at its reset.
 */
public class CellDriver implements Driver {

	private final DCell cell;
	private final Canvas canvas;
	private final Region node;
	private final int mag;
	private DCellLike props;
	private ColorPalette palette = null;
	private final ArrayList<VCoord> initials = new ArrayList<>();
	private List<VCoord> beforeClick = List.of();
	private RunManager runManager;
	private final HashMap<ICoord, Double> brightness = new HashMap<>();
	private final Tooltip tooltip = new Tooltip();
	private boolean tipped = false;
	private boolean toolTipOn = false;

	public CellDriver(DCell cell, Canvas canvas, Region node, ZoomViewer viewer) {
		this.cell = cell;
		this.canvas = canvas;
		this.node = node;
		this.mag = viewer == null ? 1 : viewer.getMag();
		props = cell;
		canvas.setOnMouseClicked(event -> {
			// the second click of a double click on a built matrix opens its zoom viewer (DCell),
			// and the first click is taken back
			if (event.getClickCount() == 2 && node != null && cell.getMainApp().getBuildManager().currentCapsule() != null) {
				initials.clear();
				initials.addAll(beforeClick);
				return;
			}
			beforeClick = List.copyOf(initials);
			double size = props.getCellSize() * mag;
			int row = (int) (event.getY() / size), col = (int) (event.getX() / size);
			Double old = getInitials().stream().filter(v -> v.row == row && v.col == col).map(v -> v.value).findFirst().orElse(0.0);
			initials.removeIf(v -> v.row == row && v.col == col);
			initials.add(new VCoord(row, col, (old + 1) % getPalette().size()));
			dump();
		});
	}

	public void setCellProps(DCellLike props) { this.props = props; }

	public void setBrightnessFactor(int row, int col, double factor) { brightness.put(new ICoord(row, col), factor); }

	public void resetBrightnessFactor() { brightness.clear(); }

	/**
	 * Shows over the cell under the mouse the text the factory gives for its row and column.
	 */
	public void setToolTip(BiFunction<Integer, Integer, String> tipFactory) {
		tipped = true;
		setToolTipOn(toolTipOn);
		canvas.setOnMouseMoved(event -> {
			double size = props.getCellSize() * mag;
			tooltip.setText(tipFactory.apply((int) (event.getY() / size), (int) (event.getX() / size)));
		});
	}

	public <E extends Event> void addMouseListener(EventType<E> type, EventHandler<? super E> handler) {
		canvas.addEventHandler(type, handler);
	}

	/**
	 * The column and row of the cell drawn at the top left; the display starts at the origin.
	 */
	public Double getOffX() { return 0.0; }

	public Double getOffY() { return 0.0; }

	public DCellLike getCellProps() { return props; }

	public Double getSize() { return cell.getCellSize(); }

	public Double baseRowDim() { return cell.getRows(); }

	public Double baseColDim() { return cell.getCols(); }

	/**
	 * The property starts at the cell's boundary mode and sets it when it changes.
	 */
	public void setBoundaryModeProperty(ObjectProperty<DCell.BoundaryMode> mode) {
		mode.set(cell.getBoundaryMode());
		mode.addListener((obs, oldVal, newVal) -> cell.setBoundaryMode(newVal));
	}

	public ArrayList<String> getPalette() { return palette != null ? palette.getColors() : cell.getCellColors(); }

	public void setPalette(ColorPalette palette) { this.palette = palette; }

	public List<VCoord> getInitials() { return initials; }

	public void clear() {
		initials.clear();
		dump();
	}

	private RtCellMatrix running() {
		RCapsule running = cell.getMainApp().getBuildManager().currentCapsule();
		return running != null && running.getComponent(cell.getName()) instanceof RtCellMatrix
				? (RtCellMatrix) running.getComponent(cell.getName()) : null;
	}

	/**
	 * The running matrix's values, or the initial values when there is none.
	 */
	public List<VCoord> takeSnapShot() {
		RtCellMatrix matrix = running();
		if (matrix == null)
			return new ArrayList<>(initials);
		ArrayList<VCoord> shot = new ArrayList<>();
		for (int row = 0; row < matrix.rowDim(); row++)
			for (int col = 0; col < matrix.colDim(); col++)
				shot.add(new VCoord(row, col, matrix.get(row, col)));
		return shot;
	}

	@Override
	public void dump() {
		RtCellMatrix matrix = running();
		double size = props.getCellSize() * mag;
		int rows = matrix != null ? matrix.rowDim() : props.getRows().intValue();
		int cols = matrix != null ? matrix.colDim() : props.getCols().intValue();
		canvas.setWidth(cols * size);
		canvas.setHeight(rows * size);
		GraphicsContext g = canvas.getGraphicsContext2D();
		List<String> colors = getPalette();
		g.setFill(ColorPalette.colorOf(colors, 0.0));
		g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
		if (matrix != null)
			for (int row = 0; row < rows; row++)
				for (int col = 0; col < cols; col++) {
					g.setFill(ColorPalette.colorOf(colors, matrix.get(row, col))
							.deriveColor(0, 1, brightness.getOrDefault(new ICoord(row, col), 1.0), 1));
					g.fillRect(col * size, row * size, size, size);
				}
		if (matrix instanceof RtSimWorld)
			for (MAgent agent : ((RtSimWorld) matrix).agents().getCarrier()) {
				double d = agent.getSize() * size;
				g.setFill(ColorPalette.colorOf(colors, agent.getColor()).deriveColor(0, 1, agent.getBrightness(), 1));
				if (agent.getMode() == DSim.ShapeMode.Square)
					g.fillRect(agent.getX() * size - d / 2, agent.getY() * size - d / 2, d, d);
				else
					g.fillOval(agent.getX() * size - d / 2, agent.getY() * size - d / 2, d, d);
			}
		if (matrix == null)
			for (VCoord v : initials) {
				g.setFill(ColorPalette.colorOf(colors, v.value));
				g.fillRect(v.col * size, v.row * size, size, size);
			}
	}

	/**
	 * The tooltip shows only while it is on.
	 */
	@Override
	public void setToolTipOn(Boolean on) {
		toolTipOn = on;
		if (on && tipped)
			Tooltip.install(canvas, tooltip);
		else
			Tooltip.uninstall(canvas, tooltip);
	}

	@Override
	public Region getNode() { return node; }

	@Override
	public void setRunManager(RunManager runManager) {
		this.runManager = runManager;
		if (runManager != null)
			runManager.addDriver(this);
		setToolTipOn(cell.getMainApp().isToolTipOn());
	}

	@Override
	public RunManager getRunManager() { return runManager; }
}
