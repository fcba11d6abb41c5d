package attach.nl.sim;

import java.util.List;
import java.util.stream.Collectors;

import attach.nl.NLAttach;
import attach.util.Store;

import xmodel.project.rt.frame.RtCAttWrapper;
import xmodel.runtime.code.RCapsule;
import xmodel.runtime.code.property.SquibBase;

/**
 * A patch: the NL side of one cell of the world, whose colour is the cell's value. A subclass
 * gives it a step, run when the patch is visited.
 */
public class NLPatch<T extends NLTurtle<?>> extends NLAttach {

	public final Integer row;
	public final Integer col;
	public final Store<Double> color = new Store<>(0.0);
	protected final NLSimMain<T, ?> sim;

	public NLPatch(Integer row, Integer col, NLSimMain<T, ?> sim) {
		this.row = row;
		this.col = col;
		this.sim = sim;
		partOf(sim);
		color.addListener((obs, oldVal, newVal) -> sim.cellMatrix.set(row, col, newVal));
	}

	public void setComponents(SquibBase sbase) {
		this.sbase = sbase;
	}

	public void setComponents(SquibBase sbase, RtCAttWrapper wrap, RCapsule rcap) {
		setComponents(sbase);
		setItemWrapper(wrap);
		setParent(rcap);
	}

	/**
	 * Back to the background colour.
	 */
	public void reset() {
		color.initialize(0.0);
	}

	/**
	 * The turtles that stand on this patch.
	 */
	public List<T> myTurtles() {
		return sim.turtles().stream().filter(t -> t.myPatch() == this).collect(Collectors.toList());
	}
}
