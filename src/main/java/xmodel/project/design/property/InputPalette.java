package xmodel.project.design.property;

import javafx.collections.ObservableList;

import xmodel.MainApp;

/**
 * The window that edits the colours of a project's inputs.
 */
public class InputPalette {

	public InputPalette(MainApp mainApp, ObservableList<String> colors) throws Exception {
	}
}
