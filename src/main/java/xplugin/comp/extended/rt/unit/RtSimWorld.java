package xplugin.comp.extended.rt.unit;

import xmodel.project.build.CapBuildData;
import xmodel.project.rt.comp.MAgent;
import xmodel.project.rt.comp.RtComponent;
import xmodel.project.rt.property.SquibController;
import xmodel.project.rt.property.SquibBank;
import xmodel.project.rt.util.MAgentSet;
import xmodel.runtime.Clock;
import xmodel.runtime.code.RCapsule;

import xplugin.comp.extended.design.DCell;
import xplugin.comp.extended.design.DSim;
import xplugin.property.rt.RtRunnableX;

/**
 * The runtime form of a sim world: its cells, and mobile agents on them. At reset the Agents code
 * makes the agents; at each step each agent runs its Move code and moves, after the cells step.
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
	 * Gives the agent its Move code.
	 */
	public void moveOf(MAgent agent) {
		agent.setMove((Runnable) items.get("move").instantiate(parent, agent));
	}

	public RtCellMatrix cells() { return this; }

	public RtAgentVector agents() { return agents; }

	public MAgentSet agentsAt(int row, int col) { return agents.agentsAt(row, col); }

	public boolean isWrapping() { return getBoundaryMode() == DCell.BoundaryMode.Wrap; }

	@Override
	public void reset(Clock clock) {
		super.reset(clock);
		agents.reset();
		agentsInit.run();
		agents.shift();
	}

	@Override
	public void step(Clock.Epoch epoch) {
		super.step(epoch);
		if (epoch == Clock.Epoch.K0)
			agents.step();
	}

	@Override
	public void shift() {
		super.shift();
		agents.shift();
	}

	@Override
	public String getType() { return "RtSimWorld"; }
}
