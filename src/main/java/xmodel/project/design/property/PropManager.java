package xmodel.project.design.property;

import common.BaseApp;

import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

/**
 * The property pane: the selected component's type, name, description and its own properties.
 */
public class PropManager {

	private final BaseApp mainApp;
	private final Label typeLabel;
	private final TextField nameField;
	private final TextArea descArea;
	private final VBox propMain;

	public PropManager(BaseApp mainApp, VBox propPane, Label typeLabel, TextField nameField, TextArea descArea,
			VBox propMain, HBox rampBox, CheckBox rampCheckBox, HBox duoRampBox, CheckBox initRampBox,
			CheckBox nextRampBox) {
		this.mainApp = mainApp;
		this.typeLabel = typeLabel;
		this.nameField = nameField;
		this.descArea = descArea;
		this.propMain = propMain;
	}

	public void clearCompAreas() {
		typeLabel.setText("");
		nameField.clear();
		descArea.clear();
		propMain.getChildren().clear();
	}
}
