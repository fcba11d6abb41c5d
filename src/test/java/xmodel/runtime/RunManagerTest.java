package xmodel.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.util.List;

import javafx.scene.control.TextArea;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.Test;

import xmodel.MainApp;
import xmodel.MainAppTest;

import xplugin.comp.basic.design.Const;
import xplugin.comp.input.design.Param;

/**
 * A constant under RAMP has a squib that the run builds again at each step, so an edit of its
 * code during the run changes its value, and code that does not build leaves it; a constant
 * without RAMP keeps its built value. The run's random numbers start again from the seed at each
 * reset when Restart RNG is ticked. While Watch is ticked, a window lists the running components'
 * values as they step.
 */
class RunManagerTest {

	@Test
	void rampConstantTakesAnEditAtTheNextStep() throws Exception {
		MainApp app = MainAppTest.loadMain();
		List<Object> values = MainAppTest.onFx(() -> {
			Const ramped = (Const) app.getViewManager().place(Const.class, 0, 0);
			Const plain = (Const) app.getViewManager().place(Const.class, 0, 50);
			ramped.setRamp(true);
			ramped.setValue("1");
			plain.setValue("1");
			app.getBuildManager().buildAll(app.getCapsule());
			ramped.setValue("5");
			plain.setValue("5");
			app.getRunManager().handleStep();
			Object edited = app.getBuildManager().currentCapsule().valueOf("Const1");
			ramped.setValue("5 *");
			app.getRunManager().handleStep();
			return List.of(edited, app.getBuildManager().currentCapsule().valueOf("Const2"),
					app.getBuildManager().currentCapsule().valueOf("Const1"));
		});
		assertEquals(List.of(5.0, 1.0, 5.0), values);
	}

	@Test
	void restartedRandomNumbersRepeatFromTheSeed() throws Exception {
		MainApp app = MainAppTest.loadMain();
		List<Double> draws = MainAppTest.onFx(() -> {
			app.getProject().seedProperty().set("3");
			app.getProject().restartRNGProperty().set(true);
			app.getRunManager().reset();
			double first = app.getRunManager().getRandom().nextDouble();
			app.getRunManager().reset();
			double again = app.getRunManager().getRandom().nextDouble();
			app.getProject().restartRNGProperty().set(false);
			app.getRunManager().reset();
			return List.of(first, again, app.getRunManager().getRandom().nextDouble());
		});
		assertEquals(draws.get(0), draws.get(1));
		assertNotEquals(draws.get(0), draws.get(2));
	}

	@Test
	void watchShowsTheValuesAsTheyStep() throws Exception {
		MainApp app = MainAppTest.loadMain();
		List<Object> seen = MainAppTest.onFx(() -> {
			Param param = (Param) app.getViewManager().place(Param.class, 0, 0);
			param.setValue(2.0);
			MainAppTest.box(app, "watchBox").setSelected(true);
			app.getBuildManager().buildAll(app.getCapsule());
			Stage watch = (Stage) Window.getWindows().stream().filter(w -> w instanceof Stage && "Watch".equals(((Stage) w).getTitle())).findFirst().get();
			TextArea area = (TextArea) watch.getScene().getRoot();
			String built = area.getText();
			param.setValue(3.0);
			app.getRunManager().handleStep();
			String stepped = area.getText();
			MainAppTest.box(app, "watchBox").setSelected(false);
			return List.of(built, stepped, watch.isShowing());
		});
		assertEquals(List.of("Param1 = 2.0\n", "Param1 = 3.0\n", false), seen);
	}
}
