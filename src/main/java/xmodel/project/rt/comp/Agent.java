package xmodel.project.rt.comp;

import java.util.Collection;

import xmodel.project.rt.frame.Actor;
import xmodel.project.rt.frame.RtVector;

import xplugin.comp.extended.rt.unit.RtSimWorld;

/**
 * An agent of a vector: it steps with the run and sees the vector's whole population.
 */
public interface Agent extends Actor {

	RtVector<? extends Agent> getParent();

	/**
	 * The sim world the agent lives in, or null.
	 */
	RtSimWorld getSim();

	Collection<? extends Agent> agents();
}
