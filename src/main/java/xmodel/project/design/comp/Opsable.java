package xmodel.project.design.comp;

import ralranix.op.OpSquibController;

/**
 * A runtime component whose value operations (squibs) may drive; turnOn and turnOff switch them.
 */
public interface Opsable {

	void setSquibController(OpSquibController controller);

	OpSquibController getSquibController();

	void turnOff();

	void turnOn();

	/**
	 * Rebuilds the component's squib for a frame; true when it changed.
	 */
	default boolean reInstantiate(OpSquibController oops, int frameNo) { return false; }
}
