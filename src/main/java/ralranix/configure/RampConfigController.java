package ralranix.configure;

import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TextField;
import javafx.scene.layout.Region;

import xmodel.MainApp;
import xmodel.project.Project;
import xmodel.util.NumberField;

import ralranix.data.RampInfo;

/**
 * Controller of the RAMP configuration window: the RAMP window's name and size, and whether it
 * loads its saved settings. They are kept in the project's RAMP info, so they are saved with it.
 */
public class RampConfigController {

	@FXML private Region root;
	@FXML private TextField nameField;
	@FXML private NumberField widthField;
	@FXML private NumberField heightField;
	@FXML private CheckBox loadBox;
	private MainApp mainApp;
	private Project project;

	public void init(MainApp mainApp, Project project) {
		this.mainApp = mainApp;
		this.project = project;
	}

	public Region getRoot() { return root; }

	/**
	 * Shows the settings; a RAMP never configured takes the project's name.
	 */
	public void onShowing() {
		RampInfo info = project.getRampInfo();
		nameField.setText(info.projectName != null ? info.projectName : project.getName());
		widthField.setValue(info.width != null ? info.width : 800);
		heightField.setValue(info.height != null ? info.height : 600);
		loadBox.setSelected(info.okToLoadSettings);
	}

	/**
	 * Keeps the settings in the project, which is then changed.
	 */
	public void onClose() {
		RampInfo info = project.getRampInfo();
		info.projectName = nameField.getText();
		info.width = widthField.getValue();
		info.height = heightField.getValue();
		info.okToLoadSettings = loadBox.isSelected();
		info.projectID = project.getProjectID();
		mainApp.setAppDirty(true);
	}
}
