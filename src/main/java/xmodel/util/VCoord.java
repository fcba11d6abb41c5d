package xmodel.util;

/**
 * A value at a row and column.
 */
public class VCoord {

	public final int row;
	public final int col;
	public final Double value;

	public VCoord(int row, int col, Double value) {
		this.row = row;
		this.col = col;
		this.value = value;
	}
}
