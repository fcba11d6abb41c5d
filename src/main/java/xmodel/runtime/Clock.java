package xmodel.runtime;

/**
 * The simulation clock: the current time and the step between two epochs.
 */
public class Clock {

	/**
	 * The stages of one step: Discrete and Euler take K0 alone, RK2 K0 and K1, RK4 all four.
	 */
	public enum Epoch { K0, K1, K2, K3 }

	private double time = 0.0;
	private double dt = 1.0;
	private boolean resetting = false;

	public double getTime() { return time; }
	public Double current() { return time; }
	public double getDt() { return dt; }
	public void setDt(double dt) { this.dt = dt; }
	public boolean isResetting() { return resetting; }
	public void setResetting(boolean resetting) { this.resetting = resetting; }
	public void reset() { time = 0.0; }
	public void advance() { time += dt; }
}
