package xmodel.project.rt.frame;

import xmodel.project.rt.comp.MAgent;

/**
 * A mobile agent of a world, as the context an attachment spawns its part for.
 */
public class RtMAAttWrapper implements Actor {

	private final MAgent agent;

	public RtMAAttWrapper(MAgent agent) {
		this.agent = agent;
	}

	public int myId() { return agent.getId(); }

	public MAgent agent() { return agent; }
}
