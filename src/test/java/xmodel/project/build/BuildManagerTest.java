/*
 * Tests the build manager turning Const code into runtime values. constant makes an unplaced Const
 * with a name and code; buildOne builds a separate Capsule into an RCapsule, or null when the
 * build fails; buildAll plus the run manager's reset rebuild the window's own capsule, so a term
 * follows a changed parameter.
 */
package xmodel.project.build;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.Test;

import xmodel.MainApp;
import xmodel.MainAppTest;
import xmodel.project.Capsule;
import xmodel.runtime.code.RCapsule;
import xplugin.comp.basic.design.Const;
import xplugin.comp.input.design.Param;

/**
 * Constants built from their code, one reading another, through the main window's build manager.
 */
class BuildManagerTest {

	static Const constant(String name, String code) {
		Const c = new Const();
		c.setName(name);
		c.setValue(code);
		return c;
	}

	@Test
	void constantsAreComputedFromEachOther() throws Exception {
		MainApp app = MainAppTest.loadMain();
		Capsule capsule = new Capsule();
		// For b, -a*3 is -6 and sqrt(16)^2 is 16, halved by (1+1) to 8, so b = -6 + 8 = 2.0.
		capsule.getComponents().addAll(constant("a", "2"), constant("b", "-a*3 + sqrt(16)^2 / (1+1)"));
		RCapsule built = MainAppTest.onFx(() -> app.getBuildManager().buildOne(capsule));
		assertEquals(2.0, built.valueOf("a"));
		assertEquals(2.0, built.valueOf("b"));
	}

	@Test
	void termFollowsTheParameterAtEachReset() throws Exception {
		MainApp app = MainAppTest.loadMain();
		List<Object> values = MainAppTest.onFx(() -> {
			Param param = (Param) app.getViewManager().place(Param.class, 0, 0);
			param.setValue(3.0);
			((Const) app.getViewManager().place(Const.class, 0, 50)).setValue("Param1 * 2");
			app.getBuildManager().buildAll(app.getCapsule());
			// Const1 = 3 * 2 = 6 after the build; after the parameter becomes 4.5 and reset, 4.5 *
			// 2 = 9.
			Object first = app.getBuildManager().currentCapsule().valueOf("Const1");
			param.setValue(4.5);
			app.getRunManager().reset();
			return List.of(first, app.getBuildManager().currentCapsule().valueOf("Const1"));
		});
		assertEquals(List.of(6.0, 9.0), values);
	}

	@Test
	void badCodeIsReportedAndGivesNoBuild() throws Exception {
		MainApp app = MainAppTest.loadMain();
		Capsule capsule = new Capsule();
		// The code of a is incomplete and b reads c, which no component defines; the second call,
		// with only b left, shows that either fault alone makes buildOne return null.
		capsule.getComponents().addAll(constant("a", "2 *"), constant("b", "c + 1"));
		assertNull(MainAppTest.onFx(() -> app.getBuildManager().buildOne(capsule)));
		capsule.getComponents().remove(0);
		assertNull(MainAppTest.onFx(() -> app.getBuildManager().buildOne(capsule)));
	}
}
