/*
 * Checks that each toolbar mode moves the button box in or out of the top box and shows the
 * matching view. The test switches to text only, then web only, then back to buttons shown.
 */
package ralranix.op.opdef;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import javafx.scene.Node;
import javafx.scene.layout.HBox;

import org.junit.jupiter.api.Test;

import xmodel.MainAppTest;

/**
 * The toolbar modes: the view buttons show, or go with the text or the web view alone.
 */
class OpsEditorTest {

	@Test
	void eachToolbarModeShowsItsView() throws Exception {
		List<Object> seen = MainAppTest.onFx(() -> {
			OpsEditor editor = new OpsEditor("Ops");
			HBox top = (HBox) editor.lookup("#topBox");
			Node buttons = editor.lookup("#buttonBox");
			// Text only must take the button box out of the top box and show the info area.
			editor.setToolbarMode(OpsEditor.ToolbarMode.TEXT_ONLY);
			List<Boolean> text = List.of(top.getChildren().contains(buttons), editor.lookup("#infoArea").isVisible());
			editor.setToolbarMode(OpsEditor.ToolbarMode.WEB_ONLY);
			List<Boolean> web = List.of(top.getChildren().contains(buttons), editor.lookup("#infoView").isVisible());
			// Switching back must put the button box into the top box again.
			editor.setToolbarMode(OpsEditor.ToolbarMode.BUTTONS_SHOWN);
			return List.of(text, web, top.getChildren().contains(buttons));
		});
		assertEquals(List.of(List.of(false, true), List.of(false, true), true), seen);
	}
}
