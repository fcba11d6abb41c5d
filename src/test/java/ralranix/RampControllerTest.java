package ralranix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Method;
import java.util.List;

import javafx.scene.Parent;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.Test;

import xmodel.MainApp;
import xmodel.MainAppTest;

import xplugin.comp.basic.design.Const;
import xplugin.comp.input.design.Param;

import ralranix.util.SliderPane;
import ralranix.util.TextPane;

/**
 * The RAMP window, launched as the RAMP button does, drives the running model: its slider sets a
 * parameter and its text line gives a RAMP constant new code, taken at the next step.
 */
class RampControllerTest {

	@Test
	void rampWindowDrivesTheModel() throws Exception {
		MainApp app = MainAppTest.loadMain();
		List<Object> values = MainAppTest.onFx(() -> {
			Param param = (Param) app.getViewManager().place(Param.class, 0, 0);
			Const ramped = (Const) app.getViewManager().place(Const.class, 0, 50);
			ramped.setRamp(true);
			ramped.setValue("Param1 + 1");
			app.getBuildManager().buildAll(app.getCapsule());
			Method launch = MainApp.class.getDeclaredMethod("launchRamp");
			launch.setAccessible(true);
			launch.invoke(app);
			Parent box = Window.getWindows().stream().filter(w -> w instanceof Stage && ((Stage) w).getTitle().startsWith("RAMP"))
					.findFirst().get().getScene().getRoot();
			((SliderPane) box.getChildrenUnmodifiable().get(0)).valueProperty().set(3);
			((TextPane) box.getChildrenUnmodifiable().get(1)).textProperty.set("Param1 * 10");
			app.getRunManager().handleStep();
			return List.of(param.getValue(), app.getBuildManager().currentCapsule().valueOf("Const1"));
		});
		assertEquals(List.of(3.0, 30.0), values);
	}
}
