package xmodel.project.design.property;

import common.BaseApp;

import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import xmodel.project.design.comp.Component;
import xmodel.project.design.view.Token;

/**
 * The property pane: the selected component's type, name, description and its own properties.
 */
public class PropManager {

	private final BaseApp mainApp;
	private final Label typeLabel;
	private final TextField nameField;
	private final TextArea descArea;
	private final VBox propMain;
	private Component shown;

	public PropManager(BaseApp mainApp, VBox propPane, Label typeLabel, TextField nameField, TextArea descArea,
			VBox propMain, HBox rampBox, CheckBox rampCheckBox, HBox duoRampBox, CheckBox initRampBox,
			CheckBox nextRampBox) {
		this.mainApp = mainApp;
		this.typeLabel = typeLabel;
		this.nameField = nameField;
		this.descArea = descArea;
		this.propMain = propMain;
	}

	/**
	 * Shows a component in the pane: its type, its name and description, editable, and the
	 * controls of its own properties.
	 */
	public void display(Component comp, String type, Token token, PropX<?>... props) {
		clearCompAreas();
		shown = comp;
		typeLabel.setText(type);
		nameField.textProperty().bindBidirectional(comp.nameProperty());
		descArea.textProperty().bindBidirectional(comp.descriptionProperty());
		for (PropX<?> prop : props)
			propMain.getChildren().add(prop.getControl());
	}

	public Component getShown() { return shown; }

	public void clearCompAreas() {
		if (shown != null) {
			nameField.textProperty().unbindBidirectional(shown.nameProperty());
			descArea.textProperty().unbindBidirectional(shown.descriptionProperty());
			shown = null;
		}
		typeLabel.setText("");
		nameField.clear();
		descArea.clear();
		propMain.getChildren().clear();
	}
}
