package xmodel.project.rt.comp;

import java.util.Arrays;

/**
 * The state of an agent: a value for each slot of its factory. An update sets the next values,
 * which the shift makes the current ones.
 */
public class Classifier {

	private final ClassifierFactory factory;
	private final Object[] values;
	private final Object[] next;
	private int id = -1;

	Classifier(ClassifierFactory factory, Object[] values) {
		this.factory = factory;
		this.values = values.clone();
		this.next = values.clone();
	}

	Object[] values() { return values; }

	public void activate(int id) { this.id = id; }

	public Object get(String var) { return values[factory.slot(var)]; }

	public Double getD(String var) { return ((Number) get(var)).doubleValue(); }

	public Integer getI(String var) { return ((Number) get(var)).intValue(); }

	public String getS(String var) { return String.valueOf(get(var)); }

	/**
	 * Name, value, name, value...
	 */
	public void update(Object... update) {
		for (int i = 0; i + 1 < update.length; i += 2)
			next[factory.slot((String) update[i])] = update[i + 1];
	}

	public void shift() {
		System.arraycopy(next, 0, values, 0, values.length);
	}

	public void delete() { factory.remove(this); }

	@Override
	public String toString() {
		return Arrays.toString(values);
	}
}
