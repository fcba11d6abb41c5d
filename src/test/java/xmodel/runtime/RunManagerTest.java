package xmodel.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import xmodel.MainApp;
import xmodel.MainAppTest;

import xplugin.comp.basic.design.Const;

/**
 * A constant under RAMP has a squib that the run builds again at each step, so an edit of its
 * code during the run changes its value, and code that does not build leaves it; a constant
 * without RAMP keeps its built value.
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
}
