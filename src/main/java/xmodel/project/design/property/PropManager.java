package xmodel.project.design.property;

import common.BaseApp;

import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import xmodel.project.design.comp.Component;
import xmodel.project.design.comp.Rampable;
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
	private PropX<?>[] shownProps = new PropX<?>[0];
	private final HBox rampBox;
	private final CheckBox rampCheckBox;

	public PropManager(BaseApp mainApp, VBox propPane, Label typeLabel, TextField nameField, TextArea descArea,
			VBox propMain, HBox rampBox, CheckBox rampCheckBox, HBox duoRampBox, CheckBox initRampBox,
			CheckBox nextRampBox) {
		this.mainApp = mainApp;
		this.typeLabel = typeLabel;
		this.nameField = nameField;
		this.descArea = descArea;
		this.propMain = propMain;
		this.rampBox = rampBox;
		this.rampCheckBox = rampCheckBox;
		// no component has RAMP Init and Next values, so their boxes stay hidden
		duoRampBox.setVisible(false);
		rampBox.setVisible(false);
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
		// a component that RAMP may take over shows its RAMP box
		rampBox.setVisible(comp instanceof Rampable);
		if (comp instanceof Rampable)
			rampCheckBox.selectedProperty().bindBidirectional(((Rampable) comp).rampProperty());
		shownProps = props;
		for (PropX<?> prop : props)
			propMain.getChildren().add(prop.getControl());
	}

	public Component getShown() { return shown; }

	public void clearCompAreas() {
		if (shown != null) {
			nameField.textProperty().unbindBidirectional(shown.nameProperty());
			descArea.textProperty().unbindBidirectional(shown.descriptionProperty());
			if (shown instanceof Rampable)
				rampCheckBox.selectedProperty().unbindBidirectional(((Rampable) shown).rampProperty());
			for (PropX<?> prop : shownProps)
				prop.disconnect();
			shownProps = new PropX<?>[0];
			shown = null;
		}
		rampBox.setVisible(false);
		rampCheckBox.setSelected(false);
		typeLabel.setText("");
		nameField.clear();
		descArea.clear();
		propMain.getChildren().clear();
	}
}
