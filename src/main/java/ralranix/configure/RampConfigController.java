package ralranix.configure;

import javafx.scene.layout.Region;

import xmodel.MainApp;
import xmodel.project.Project;

/**
 * Controller of the RAMP configuration window.
 */
public class RampConfigController {

	private Region root;

	public void init(MainApp mainApp, Project project) {}
	public Region getRoot() { return root; }
	public void onShowing() {}
	public void onClose() {}
}
