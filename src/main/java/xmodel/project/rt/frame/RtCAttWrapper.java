package xmodel.project.rt.frame;

/**
 * A cell of a world, as the context an attachment spawns its part for.
 */
public class RtCAttWrapper implements Actor {

	private final int row;
	private final int col;

	public RtCAttWrapper(int row, int col) {
		this.row = row;
		this.col = col;
	}

	public int row() { return row; }

	public int col() { return col; }
}
