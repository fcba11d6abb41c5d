package xmodel.project.rt.driver;

/**
 * A runtime component shown by a driver of its own.
 */
public interface Driven {

	Driver getDriver();
}
