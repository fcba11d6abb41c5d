package xmodel.project.rt.property;

import xmodel.project.rt.comp.RtComponent;
import xmodel.runtime.code.RCapsule;

/**
 * Holds a built property of a runtime component: the Buildable and, once instantiated, what it
 * built.
 */
public class SquibController {

	protected final Buildable bit;
	protected final RCapsule parent;
	protected Object app;

	public SquibController(Buildable bit, RCapsule parent) {
		this.bit = bit;
		this.parent = parent;
	}

	public void instantiate(RCapsule capsule, RtComponent unit, RtComponent firedBy) {
		if (bit != null)
			app = bit.build(capsule);
	}

	public Object getApp() { return app; }
}
