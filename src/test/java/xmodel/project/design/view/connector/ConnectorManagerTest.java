/*
 * Counts the Line nodes on the canvas after a Const's code changes: code naming Param1 gives one
 * arrow from the placed parameter, while code naming only Param10, which no component has, gives
 * none.
 */
package xmodel.project.design.view.connector;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import javafx.scene.shape.Line;

import org.junit.jupiter.api.Test;

import xmodel.MainApp;
import xmodel.MainAppTest;

import xplugin.comp.basic.design.Const;
import xplugin.comp.input.design.Param;

/**
 * With automatic arrows, an arrow joins a component to each one whose code uses it.
 */
class ConnectorManagerTest {

	@Test
	void arrowsFollowTheCode() throws Exception {
		MainApp app = MainAppTest.loadMain();
		List<Long> lines = MainAppTest.onFx(() -> {
			app.getViewManager().place(Param.class, 0, 0);
			Const c = (Const) app.getViewManager().place(Const.class, 100, 0);
			// Param10 in the code is not a use of Param1, so only one arrow is expected.
			c.setValue("Param1 * 2 + Param10");
			long used = app.getCanvasManager().getCanvas().getChildren().stream().filter(n -> n instanceof Line).count();
			c.setValue("Param10");
			long unused = app.getCanvasManager().getCanvas().getChildren().stream().filter(n -> n instanceof Line).count();
			return List.of(used, unused);
		});
		assertEquals(List.of(1L, 0L), lines);
	}
}
