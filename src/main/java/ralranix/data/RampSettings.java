package ralranix.data;

/**
 * Settings that RAMP keeps for a project.
 */
public class RampSettings {

	/**
	 * A named value that RAMP binds to a parameter of the running model.
	 */
	public static class Binding<T> {
		public final String name;
		public T value;

		public Binding(String name, T value) {
			this.name = name;
			this.value = value;
		}
	}
}
