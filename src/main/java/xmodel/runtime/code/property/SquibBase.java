package xmodel.runtime.code.property;

import java.util.function.Supplier;

import xmodel.runtime.RunManager;
import xmodel.runtime.code.RCapsule;
import xmodel.util.DCoord;

import xplugin.comp.extended.design.DCell;
import xplugin.comp.extended.rt.unit.RtCellMatrix;

/**
 * What compiled model code stands on: the run's time and random numbers, and the capsule's
 * components by name. rcap is the running capsule, world the cell matrix of the code, if any.
 */
public abstract class SquibBase {

	public RCapsule rcap;
	protected RtCellMatrix world;

	private RunManager runManager() { return rcap.getCapsule().getMainApp().getRunManager(); }

	public double time() { return runManager().getClock().getTime(); }

	public double dt() { return runManager().getClock().getDt(); }

	/**
	 * Stops the run after this step.
	 */
	public void halt() { runManager().halt(); }

	public Double random() { return runManager().getRandom().nextDouble(); }

	public Boolean flip(Double chance) { return random() < chance; }

	public Integer poisson(Double mean) {
		double limit = Math.exp(-mean), p = random();
		int k = 0;
		while (p > limit) {
			p *= random();
			k++;
		}
		return k;
	}

	public Double random(Number max) { return random() * max.doubleValue(); }

	public Double random(Number min, Number max) { return min.doubleValue() + random() * (max.doubleValue() - min.doubleValue()); }

	/**
	 * From min up to max, max left out.
	 */
	public Integer irandom(Integer min, Integer max) { return min + runManager().getRandom().nextInt(max - min); }

	public Double normal(Double mean, Double deviation) { return mean + deviation * runManager().getRandom().nextGaussian(); }

	/**
	 * A heading in degrees.
	 */
	public Double randomDirection() { return random(360); }

	/**
	 * A cell colour other than the background.
	 */
	public Double randomColor() { return (double) irandom(1, ((DCell) world.getEloi()).getCellColors().size()); }

	public DCoord randomLocation() { return new DCoord(random(world.colDim()), random(world.rowDim())); }

	/**
	 * A heading brought into 0 up to 360.
	 */
	public Double normalize(Double heading) { return ((heading % 360) + 360) % 360; }

	public Supplier<Object> getComponent(String name) { return () -> rcap.valueOf(name); }
}
