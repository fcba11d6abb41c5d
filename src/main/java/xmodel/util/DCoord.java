package xmodel.util;

/**
 * A point of a world in cell units: x along the columns, y along the rows.
 */
public class DCoord {

	public final Double x;
	public final Double y;

	public DCoord(Number x, Number y) {
		this.x = x.doubleValue();
		this.y = y.doubleValue();
	}

	@Override
	public String toString() { return String.format("(%s, %s)", x, y); }
}
