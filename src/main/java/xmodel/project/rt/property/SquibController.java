package xmodel.project.rt.property;

import java.util.function.BiFunction;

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

	/**
	 * What the built code makes for a context, such as a vector or one of its agents.
	 */
	@SuppressWarnings("unchecked")
	public Object instantiate(RCapsule capsule, Object context) {
		return ((BiFunction<Object, RCapsule, Object>) app).apply(context, capsule);
	}

	public Object getApp() { return app; }
}
