package attach.nl.sim;

import attach.nl.NLAttach;
import attach.util.Store;

import xmodel.project.rt.comp.MAgent;
import xmodel.project.rt.frame.RtMAAttWrapper;
import xmodel.runtime.code.RCapsule;
import xmodel.runtime.code.property.SquibBase;
import xmodel.util.DCoord;

/**
 * A turtle: the NL side of one mobile agent of the world, which its colour and location move. A
 * subclass gives it a step, run at each step of the agent.
 */
public class NLTurtle<S extends NLSimMain<?, ?>> extends NLAttach {

	public final Integer id;
	public final S sim;
	public final Store<Double> color = new Store<>(0.0);
	public final Store<DCoord> location = new Store<>(new DCoord(0, 0));
	public MAgent agent = null;

	public NLTurtle(Integer id, S sim) {
		this.id = id;
		this.sim = sim;
		partOf(sim);
		color.addListener((obs, oldVal, newVal) -> {
			if (agent != null)
				agent.setColor(newVal);
		});
		location.addListener((obs, oldVal, newVal) -> {
			if (agent != null)
				agent.setXY(newVal.x, newVal.y);
		});
	}

	public void setComponents(SquibBase sbase) {
		this.sbase = sbase;
	}

	public void setComponents(SquibBase sbase, RtMAAttWrapper wrap, RCapsule rcap) {
		setComponents(sbase);
		setItemWrapper(wrap);
		setParent(rcap);
		agent = wrap.agent();
		agent.setColor(color.get());
		agent.setXY(location.get().x, location.get().y);
	}

	public void reset() {
	}

	/**
	 * The patch it stands on.
	 */
	public NLPatch<?> myPatch() {
		return sim.patchAt(location.get().y, location.get().x);
	}
}
