package xplugin.comp.extended.rt.unit;

import attach.nl.sim.NLSimMain;

import xmodel.project.build.CapBuildData;
import xmodel.project.rt.comp.MAgent;
import xmodel.project.rt.comp.RtComponent;
import xmodel.project.rt.frame.RtMAAttWrapper;
import xmodel.project.rt.property.SquibController;
import xmodel.project.rt.property.SquibBank;
import xmodel.project.rt.util.MAgentSet;
import xmodel.runtime.Clock;
import xmodel.runtime.code.RCapsule;

import xplugin.comp.extended.design.DSim;
import xplugin.property.rt.RtRunnableX;

/**
 * The runtime form of a sim world: its cells, and mobile agents on them. At reset the Agents code
 * makes the agents; at each step each agent runs its Move code and moves, after the cells step.
 * An NL model of the world (NLSimMain) visits its patches at the step (coordinate) or the shift
 * (update), and steps the turtle it spawns for each agent with the agent.
 */
public class RtSimWorld extends RtCellMatrix {

	private final RtAgentVector agents = new RtAgentVector(this);
	private Runnable agentsInit;

	public RtSimWorld(RCapsule parent, DSim sim, SquibBank.SquibBankItems items) {
		super(parent, sim, items);
		items.put("agents", new SquibController(new RtRunnableX(parent, sim.getAgents(), sim, "Agents",
				new CapBuildData.CompBuildData(), sim.getAgentsPStatus()), parent));
		items.put("move", new SquibController(new RtRunnableX(parent, sim.getMove(), sim, "Move",
				new CapBuildData.CompBuildData(), sim.getMovePStatus()), parent));
	}

	@Override
	public void instantiate(RtComponent firedBy) {
		super.instantiate(firedBy);
		agentsInit = (Runnable) items.get("agents").instantiate(parent, this);
	}

	/**
	 * The NL model of this world, if there is one.
	 */
	private NLSimMain<?, ?> nl() { return NLSimMain.appMap.get(this); }

	/**
	 * Gives the agent the NL model's turtle for it.
	 */
	public void spawn(MAgent agent) {
		if (nl() != null)
			agent.setAttachment(nl().spawn(new RtMAAttWrapper(agent)));
	}

	/**
	 * Gives the agent its Move code.
	 */
	public void moveOf(MAgent agent) {
		agent.setMove((Runnable) items.get("move").instantiate(parent, agent));
	}

	public RtCellMatrix cells() { return this; }

	public RtAgentVector agents() { return agents; }

	public MAgentSet agentsAt(int row, int col) { return agents.agentsAt(row, col); }

	@Override
	public void reset(Clock clock) {
		super.reset(clock);
		if (nl() != null)
			nl().reset(clock);
		agents.reset();
		agentsInit.run();
		agents.shift();
	}

	@Override
	public void step(Clock.Epoch epoch) {
		if (epoch == Clock.Epoch.K0 && nl() != null)
			nl().coordinate();
		super.step(epoch);
		if (epoch == Clock.Epoch.K0)
			agents.step();
	}

	@Override
	public void shift() {
		super.shift();
		agents.shift();
		if (nl() != null)
			nl().update();
	}

	@Override
	public String getType() { return "RtSimWorld"; }
}
