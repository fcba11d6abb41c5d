package xmodel.project.rt.frame;

import java.util.Collection;
import java.util.List;

import xmodel.project.rt.comp.Agent;
import xmodel.project.rt.comp.RtComponent;
import xmodel.runtime.Clock;
import xmodel.util.AgentMap;

/**
 * A runtime component made of agents, kept by id, that step and shift with it.
 */
public abstract class RtVector<T extends Agent> extends RtComponent implements Actor {

	protected final AgentMap<T> vec = new AgentMap<>();

	/**
	 * Makes the agents the population, their ids their places in the list.
	 */
	public void set(List<T> agents, String name) {
		vec.clear();
		for (int i = 0; i < agents.size(); i++)
			vec.put(i, agents.get(i));
	}

	@Override
	public String getType() { return "RtVector"; }

	public Collection<T> agents() {
		return vec.values();
	}

	@Override
	public void step(Clock.Epoch epoch) {
		for (T agent : vec.values())
			agent.step(epoch);
	}

	@Override
	public void shift() {
		for (T agent : vec.values())
			agent.shift();
	}
}
