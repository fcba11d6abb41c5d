/*
 * Builds a capsule holding a Const and a Param, then opens an OpsManager on a fresh SplitPane and
 * reads the list it shows. The build manager's opsTot must count 1 and the list must offer only
 * Const1, so the Param is not offered.
 */
package xmodel.op;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.ListView;
import javafx.scene.control.SplitPane;
import javafx.scene.layout.VBox;

import org.junit.jupiter.api.Test;

import xmodel.MainApp;
import xmodel.MainAppTest;

import xplugin.comp.basic.design.Const;
import xplugin.comp.input.design.Param;

/**
 * The operations pane offers the built components that operations may drive, and the build
 * counts them for the editor's menu item.
 */
class OpsManagerTest {

	@Test
	void builtConstantsAreOfferedForOperations() throws Exception {
		MainApp app = MainAppTest.loadMain();
		List<Object> offered = MainAppTest.onFx(() -> {
			app.getViewManager().place(Const.class, 0, 0);
			app.getViewManager().place(Param.class, 0, 50);
			app.getBuildManager().buildAll(app.getCapsule());
			SplitPane left = new SplitPane();
			OpsManager ops = new OpsManager(app.getProject(), left, new CheckMenuItem(), app);
			ops.initOps(app.getBuildManager().currentCapsule());
			ops.show();
			// The list is taken as the second child of the VBox that show puts first in the split
			// pane.
			ListView<?> list = (ListView<?>) ((VBox) left.getItems().get(0)).getChildren().get(1);
			return List.of(app.getBuildManager().opsTot.get(), List.copyOf(list.getItems()));
		});
		assertEquals(List.of(1, List.of("Const1")), offered);
	}
}
