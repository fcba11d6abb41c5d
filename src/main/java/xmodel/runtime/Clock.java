package xmodel.runtime;

/**
 * The simulation clock: the current time and the step between two epochs.
 */
public class Clock {

	/**
	 * The phase of a step that a runtime object is asked to carry out.
	 */
	public enum Epoch { Init, Update, Commit }

	private double time = 0.0;
	private double dt = 1.0;

	public double getTime() { return time; }
	public double getDt() { return dt; }
	public void setDt(double dt) { this.dt = dt; }
	public void reset() { time = 0.0; }
	public void advance() { time += dt; }
}
