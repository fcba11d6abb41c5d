package xmodel.project.rt.comp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import ext.ClVector;

import xmodel.util.db.Wraith;

/**
 * Makes the classifiers of a vector's agents and keeps its wraiths, the dormant agents it may
 * draw new ones from. A key is slot name, value pairs; names that are not slots are passed over.
 */
public class ClassifierFactory {

	private String[] slots = new String[0];
	private Object[] anon = new Object[0];
	private int size = 0;
	private Object[] defaults = new Object[0];
	private final ArrayList<Classifier> live = new ArrayList<>();
	private final ArrayList<Classifier> begun = new ArrayList<>();
	private final ArrayList<Wraith> wraiths = new ArrayList<>();

	public ClassifierFactory(ClVector vector) {
	}

	private int index(Object name) {
		return Arrays.asList(slots).indexOf(name);
	}

	int slot(String name) {
		int i = index(name);
		if (i < 0)
			throw new IllegalArgumentException("no slot " + name);
		return i;
	}

	void remove(Classifier classifier) { live.remove(classifier); }

	public void reset() {
		size = 0;
		live.clear();
		begun.clear();
		wraiths.clear();
	}

	public void close() { reset(); }

	public void setSlots(String... slots) { this.slots = slots; }

	public int getDimension() { return slots.length; }

	/**
	 * The slot values of wraiths made without them.
	 */
	public void setAnon(Object... anon) { this.anon = anon; }

	/**
	 * The population to make: size agents with these slot values.
	 */
	public void init(int size, Object... defaults) {
		this.size = size;
		this.defaults = defaults;
	}

	public void begin() {
		for (int i = 0; i < size; i++)
			begun.add(make(defaults));
	}

	public ArrayList<Classifier> generate() {
		ArrayList<Classifier> made = new ArrayList<>(begun);
		begun.clear();
		return made;
	}

	private Classifier make(Object[] values) {
		Classifier classifier = new Classifier(this, Arrays.copyOf(values, slots.length));
		live.add(classifier);
		return classifier;
	}

	private boolean matches(Object[] values, Object... key) {
		for (int i = 0; i + 1 < key.length; i += 2) {
			int slot = index(key[i]);
			if (slot >= 0 && !key[i + 1].equals(values[slot]))
				return false;
		}
		return true;
	}

	/**
	 * Adds count dormant agents with the anonymous values, the key's in their slots.
	 */
	public void returnToWraith(int count, Object... key) {
		Object[] values = Arrays.copyOf(anon, slots.length);
		for (int i = 0; i + 1 < key.length; i += 2)
			if (index(key[i]) >= 0)
				values[index(key[i])] = key[i + 1];
		for (Wraith wraith : wraiths)
			if (Arrays.equals(wraith.values, values)) {
				wraith.count += count;
				return;
			}
		wraiths.add(new Wraith(values, count));
	}

	/**
	 * Takes up to count dormant agents that match the key.
	 */
	public List<Wraith> chooseWraiths(int count, Object... key) {
		ArrayList<Wraith> chosen = new ArrayList<>();
		for (Wraith wraith : wraiths) {
			if (count == 0 || !matches(wraith.values, key))
				continue;
			int taken = Math.min(count, wraith.count);
			wraith.count -= taken;
			count -= taken;
			chosen.add(new Wraith(wraith.values, taken));
		}
		wraiths.removeIf(wraith -> wraith.count == 0);
		return chosen;
	}

	public List<Classifier> createClassifiers(Wraith wraith) {
		ArrayList<Classifier> made = new ArrayList<>();
		for (int i = 0; i < wraith.count; i++)
			made.add(make(wraith.values));
		return made;
	}

	public String retrieveWraith() {
		return wraiths.stream().map(Wraith::toString).collect(Collectors.joining("; "));
	}

	public String retrieve() {
		return live.stream().map(Classifier::toString).collect(Collectors.joining("; "));
	}

	public Integer agentTotal(Object... key) {
		return (int) live.stream().filter(classifier -> matches(classifier.values(), key)).count();
	}

	public Integer wraithTotal(Object... key) {
		return wraiths.stream().filter(wraith -> matches(wraith.values, key)).mapToInt(wraith -> wraith.count).sum();
	}

	public Integer total(Object... key) {
		return agentTotal(key) + wraithTotal(key);
	}
}
