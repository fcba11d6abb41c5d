/*
 * Defines the contract for display drivers that a RunManager runs: each one supplies a JavaFX
 * Region and holds its RunManager. The watch, tooltip, dump and zoom hooks default to no-ops or
 * neutral values, and drivers sort by sequence number.
 */
package xmodel.project.rt.driver;

import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;

import xmodel.project.rt.zoom.ZoomViewer;
import xmodel.runtime.RunManager;

public interface Driver extends Comparable<Driver> {

	public static enum MouseMode {
		Shift, Shift_Short, Short, Vanilla
	};

	/**
	 * Maps the modifier keys to a mode: shift with shortcut gives Shift_Short, shift alone gives
	 * Shift, shortcut alone gives Short, and neither gives Vanilla.
	 */
	static MouseMode getMouseMode(MouseEvent event) {
		boolean shift = event.isShiftDown();
		boolean control = event.isShortcutDown();
		return shift && control ? MouseMode.Shift_Short : shift ? MouseMode.Shift : control ? MouseMode.Short : MouseMode.Vanilla;
	}

	Region getNode();
	void setRunManager(RunManager runManager);
	RunManager getRunManager();
	
	default void setWatchOn(Boolean watchOn) {
	}

	default void setToolTipOn(Boolean on) {
	}

	default void dump() { 
	}
	
	default Integer getSeqNo() {
		return 0;
	}

	default ZoomViewer getZoomViewer() {
		return null;
	}
	
	default StackPane getMainPane() {
		return null;
	}

	default boolean isZoomViewer() {
		return false;
	}

	default Integer getZoomMag() {
		return 1;
	}

	/**
	 * Orders by the difference of sequence numbers, so drivers that keep the default of 0 all
	 * compare equal.
	 */
	@Override
	default int compareTo(Driver compared) {
		return getSeqNo() - compared.getSeqNo();
	}

}
