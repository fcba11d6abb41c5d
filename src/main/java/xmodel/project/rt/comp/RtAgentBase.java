package xmodel.project.rt.comp;

import xmodel.project.rt.frame.Actor;
import xmodel.project.rt.property.SquibBank;
import xmodel.runtime.Clock;

/**
 * The runtime form of one agent, known in its vector by its id.
 */
public abstract class RtAgentBase implements Actor {

	protected final Integer id;

	protected RtAgentBase(Integer id) {
		this.id = id;
	}

	public abstract void reset(Clock clock);

	public abstract String getType();

	/**
	 * Makes the agent's compiled code from its vector's built properties.
	 */
	public abstract void instantiate(SquibBank.SquibBankItems items);
}
