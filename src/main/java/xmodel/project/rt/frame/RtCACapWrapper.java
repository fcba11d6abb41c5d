/*
 * Wraps a chip as one agent of a class-agent vector so that it takes part in runs. The agent's
 * update code comes from the chip's "updater" component or, failing that, from the vector's built
 * squib. Stepping runs that code, shifting and the class reads and writes go to the classifier,
 * and agent queries go to the vector.
 */
package xmodel.project.rt.frame;

import java.util.Collection;

import xmodel.project.design.comp.Component;
import xmodel.project.rt.comp.CAgent;
import xmodel.project.rt.comp.Classifier;
import xmodel.project.rt.comp.RtAgentBase;
import xmodel.project.rt.property.SquibBank;
import xmodel.runtime.Clock;

import xplugin.comp.extended.rt.unit.RtClAgentVector;
import xplugin.comp.extended.rt.unit.RtSimWorld;

/**
 * An agent hosted by an actor chip: the chip may supply its updater, else it runs the vector's.
 */
public class RtCACapWrapper extends RtAgentBase implements CAgent {

	private final RtChip chip;
	private final RtClAgentVector vector;
	private final Classifier classifier;
	private Component eloi;
	private Runnable updaterCom;

	public RtCACapWrapper(Integer id, RtChip chip, RtClAgentVector vector, Classifier classifier) {
		super(id);
		this.chip = chip;
		this.vector = vector;
		this.classifier = classifier;
	}

	/**
	 * Puts the hosting chip in Actor mode.
	 */
	public void instantiate() {
		chip.setChipMode(xmodel.project.design.frame.Chip.ChipMode.Actor);
	}

	@Override
	public void instantiate(SquibBank.SquibBankItems items) {
		// The chip's own updater wins. Otherwise the squib's built function is applied with this
		// agent as context and the vector's parent as capsule. step relies on this having run,
		// since updaterCom starts null.
		if ((updaterCom = (Runnable) getComponent("updater")) == null)
			updaterCom = (Runnable) items.get("updater").instantiate(vector.getParent(), this);
	}

	public Object getComponent(String name) { return chip.getComponent(name); }

	public void setEloi(Component eloi) { this.eloi = eloi; }

	@Override
	public void reset(Clock clock) {}

	@Override
	public void step(Clock.Epoch epoch) {
		// Only K0 runs the updater, so it runs once per step even when RK2 or RK4 take two or four
		// epochs.
		if (epoch == Clock.Epoch.K0)
			updaterCom.run();
	}

	@Override
	public void shift() { classifier.shift(); }

	@Override
	public String classGetS(String var) { return classifier.getS(var); }
	@Override
	public Integer classGetI(String var) { return classifier.getI(var); }
	@Override
	public Double classGetD(String var) { return classifier.getD(var); }
	@Override
	public Object classGet(String var) { return classifier.get(var); }
	@Override
	public void classUpdate(Object... update) { classifier.update(update); }
	@Override
	public Classifier getClassifier() { return classifier; }

	@Override
	public String getType() { return "RtCACapWrapper"; }

	@Override
	public RtVector<CAgent> getParent() { return vector; }

	@Override
	public RtSimWorld getSim() { return null; }

	@Override
	public Collection<? extends CAgent> agents() { return vector.agents(); }

	/**
	 * Gives the id and the classifier's text joined by a colon, such as "3:" followed by the
	 * classifier.
	 */
	@Override
	public String toString() { return String.format("%d:%s", id, classifier.toString()); }
}
