package xmodel.project.rt.comp;

import xmodel.project.design.comp.Component;
import xmodel.runtime.Clock;
import xmodel.runtime.code.RCapsule;

/**
 * The runtime form of a component: eloi is the design component it was built from.
 */
public abstract class RtComponent {

	protected Component eloi;
	protected RCapsule parent;

	public void join(Component comp) {
		eloi = comp;
	}

	public Component getEloi() { return eloi; }

	public RCapsule getParent() { return parent; }

	/**
	 * Makes the runtime objects of the component's properties; firedBy is the component that
	 * asked for it, or null on a build.
	 */
	public void instantiate(RtComponent firedBy) {}

	public void reset(Clock clock) {}

	public void cleanUp() {}

	public abstract String getType();
}
