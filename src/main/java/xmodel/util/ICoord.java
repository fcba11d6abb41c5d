package xmodel.util;

import java.util.Objects;

/**
 * The cell a point falls in: its row and column.
 */
public class ICoord {

	public final int row;
	public final int col;

	public ICoord(Number row, Number col) {
		this.row = (int) Math.floor(row.doubleValue());
		this.col = (int) Math.floor(col.doubleValue());
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ICoord && ((ICoord) o).row == row && ((ICoord) o).col == col;
	}

	@Override
	public int hashCode() { return Objects.hash(row, col); }
}
