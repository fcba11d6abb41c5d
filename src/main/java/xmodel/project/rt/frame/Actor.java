package xmodel.project.rt.frame;

/**
 * A runtime object that takes part in a run.
 */
public interface Actor {
}
