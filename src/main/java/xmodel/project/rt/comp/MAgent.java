package xmodel.project.rt.comp;

import attach.Attachment;

import xplugin.comp.extended.design.DSim;
import xplugin.comp.extended.rt.unit.RtSimWorld;

/**
 * A mobile agent of a sim world: at (x, y) in cell units, moving by (dx, dy) at each step, drawn
 * with its size in cells and the colour of its value.
 */
public class MAgent {

	private final int id;
	private final RtSimWorld world;
	private double x, y, dx, dy, size, color;
	private final DSim.ShapeMode mode;
	private Runnable move = null;
	private Attachment attachment = null;
	private double brightness = 1;

	public MAgent(int id, RtSimWorld world, double x, double y, double dx, double dy, double size, double color, DSim.ShapeMode mode) {
		this.id = id;
		this.world = world;
		this.x = x;
		this.y = y;
		this.dx = dx;
		this.dy = dy;
		this.size = size;
		this.color = color;
		this.mode = mode == null ? DSim.ShapeMode.Circle : mode;
	}

	public void setMove(Runnable move) { this.move = move; }

	/**
	 * The attachment's part for this agent, stepped with it.
	 */
	public void setAttachment(Attachment attachment) { this.attachment = attachment; }

	/**
	 * Runs the agent's move code, then moves it; past the edge it wraps or stays at the edge.
	 */
	public void step() {
		if (move != null)
			move.run();
		if (attachment != null)
			attachment.step();
		x = moved(x, dx, world.colDim());
		y = moved(y, dy, world.rowDim());
	}

	private double moved(double at, double by, int size) {
		return world.isWrapping() ? ((at + by) % size + size) % size : Math.max(0, Math.min(size - 1e-9, at + by));
	}

	public int getId() { return id; }
	public RtSimWorld getWorld() { return world; }
	public double getX() { return x; }
	public double getY() { return y; }
	public double getDx() { return dx; }
	public void setDx(double dx) { this.dx = dx; }
	public double getDy() { return dy; }
	public void setDy(double dy) { this.dy = dy; }
	public void setXY(double x, double y) {
		this.x = x;
		this.y = y;
	}
	public double getSize() { return size; }
	public double getBrightness() { return brightness; }
	public void setBrightness(double brightness) { this.brightness = brightness; }
	public double getColor() { return color; }
	public void setColor(double color) { this.color = color; }
	public DSim.ShapeMode getMode() { return mode; }

	/**
	 * The row and column of the cell it stands on.
	 */
	public int row() { return (int) Math.floor(y); }
	public int col() { return (int) Math.floor(x); }
}
