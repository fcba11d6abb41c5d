package xmodel.project.rt.frame;

import xmodel.runtime.Clock;

/**
 * A runtime object that takes part in a run: it steps at each epoch of a step, then shifts what
 * the step moved between components.
 */
public interface Actor {

	default void step(Clock.Epoch epoch) {}

	default void shift() {}
}
