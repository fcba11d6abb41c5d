/*
 * Checks that RAMP configuration edits survive a save and reload. The test loads the configuration
 * FXML and initialises its controller with the app and project. It sets the name field between
 * onShowing and onClose, saves the project, and reads the RAMP info back from the file.
 */
package ralranix.configure;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javafx.fxml.FXMLLoader;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.Test;

import xmodel.MainApp;
import xmodel.MainAppTest;

import ralranix.data.RampInfo;

/**
 * The RAMP configuration is kept with the project and comes back when it is reopened.
 */
class RampConfigControllerTest {

	@Test
	void configurationSurvivesSaveAndReopen() throws Exception {
		MainApp app = MainAppTest.loadMain();
		File file = Files.createTempFile("ramp", ".nms").toFile();
		RampInfo info = MainAppTest.onFx(() -> {
			// The FXML is found through the system class loader as a class path resource.
			FXMLLoader loader = new FXMLLoader(ClassLoader.getSystemClassLoader().getResource("ralranix/configure/Configure.fxml"));
			loader.load();
			RampConfigController configure = loader.getController();
			configure.init(app, app.getProject());
			configure.onShowing();
			((TextField) loader.getNamespace().get("nameField")).setText("Dashboard");
			// The edited name is expected to reach the project in onClose, before the save.
			configure.onClose();
			app.getFileManager().setCurrentProject(file.getPath());
			app.handleSave();
			return app.getFileManager().loadProjectFromFile(file).getRampInfo();
		});
		// Width and height are never set by the test, so 800 and 600 are the values kept through
		// the save.
		assertEquals(List.of("Dashboard", 800.0, 600.0), List.of(info.projectName, info.width, info.height));
	}
}
