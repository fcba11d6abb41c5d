package xmodel.project.design.util;

import javafx.stage.Stage;

import xmodel.MainApp;

/**
 * Controller of the equations view.
 */
public class EqViewerController {

	public void initData(MainApp mainApp, Stage stage) {
	}
}
