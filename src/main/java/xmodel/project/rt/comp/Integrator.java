package xmodel.project.rt.comp;

/**
 * Advances a value by its rate over one time step with the project's integration method.
 */
public class Integrator {

	public enum Method { Discrete, Euler, RK2, RK4 }
}
