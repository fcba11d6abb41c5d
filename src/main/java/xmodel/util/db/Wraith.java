package xmodel.util.db;

/**
 * Dormant agents of a vector that share their slot values: count of them, waiting to be chosen.
 */
public class Wraith {

	public final Object[] values;
	public int count;

	public Wraith(Object[] values, int count) {
		this.values = values;
		this.count = count;
	}

	@Override
	public String toString() {
		return String.format("%s x%d", java.util.Arrays.toString(values), count);
	}
}
