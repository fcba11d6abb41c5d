/*
 * Shows an information alert with the designer's name and MainApp's version, and waits until it is
 * closed.
 */
package xmodel;

import javafx.scene.control.Alert;

/**
 * The About box.
 */
public class AboutController {

	public void show() {
		Alert alert = new Alert(Alert.AlertType.INFORMATION);
		alert.setTitle("About");
		alert.setHeaderText("NMB Designer");
		alert.setContentText("Version " + MainApp.Version + "\nA modelling and simulation designer.");
		alert.showAndWait();
	}
}
