package xmodel.project.rt.property;

import xmodel.runtime.code.RCapsule;

/**
 * A property that a build turns into a runnable form, read by the runtime capsule's components.
 */
public interface Buildable {

	Object build(RCapsule capsule);
}
