package ralranix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Method;
import java.util.List;

import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.Test;

import xmodel.MainApp;
import xmodel.MainAppTest;

import xmodel.util.NumberField;

import xplugin.comp.basic.design.Const;
import xplugin.comp.extended.design.DCell;
import xplugin.comp.extended.rt.unit.RtCellMatrix;
import xplugin.comp.input.design.Param;

import ralranix.property.CellEditorPane;
import ralranix.util.SliderPane;
import ralranix.util.TextPane;

/**
 * The RAMP window, launched as the RAMP button does, drives the running model, its slider in the
 * parameter's input colour, as its token on the canvas: its slider sets a
 * parameter, its text line gives a RAMP constant new code, taken at the next step, and its cell
 * editor resizes a cell matrix, which a restored snapshot resets, until the window is closed.
 */
class RampControllerTest {

	/**
	 * Presses the RAMP button and gives the newest RAMP window's panes.
	 */
	private static Parent launchRamp(MainApp app) throws Exception {
		Method launch = MainApp.class.getDeclaredMethod("launchRamp");
		launch.setAccessible(true);
		launch.invoke(app);
		return Window.getWindows().stream().filter(w -> w instanceof Stage && ((Stage) w).getTitle().startsWith("RAMP"))
				.reduce((older, newer) -> newer).get().getScene().getRoot();
	}

	@Test
	void rampWindowDrivesTheModel() throws Exception {
		MainApp app = MainAppTest.loadMain();
		List<Object> values = MainAppTest.onFx(() -> {
			Param param = (Param) app.getViewManager().place(Param.class, 0, 0);
			Const ramped = (Const) app.getViewManager().place(Const.class, 0, 50);
			ramped.setRamp(true);
			ramped.setValue("Param1 + 1");
			app.getProject().getInputColors().add("0xff0000ff");
			app.reColor(app.getProject().getInputColors());
			app.getBuildManager().buildAll(app.getCapsule());
			Parent box = launchRamp(app);
			SliderPane slider = (SliderPane) box.getChildrenUnmodifiable().get(0);
			slider.valueProperty().set(3);
			((TextPane) box.getChildrenUnmodifiable().get(1)).textProperty.set("Param1 * 10");
			app.getRunManager().handleStep();
			return List.of(param.getValue(), app.getBuildManager().currentCapsule().valueOf("Const1"),
					param.getToken().getStyle().contains("ff0000ff") && slider.getStyle().contains("ff0000ff"));
		});
		assertEquals(List.of(3.0, 30.0, true), values);
	}

	@Test
	void cellEditorResizesTheCellsAtARestoredSnapshot() throws Exception {
		MainApp app = MainAppTest.loadMain();
		List<Object> values = MainAppTest.onFx(() -> {
			DCell cell = (DCell) app.getViewManager().place(DCell.class, 0, 0);
			cell.setRows(2.0);
			cell.setCols(2.0);
			cell.setCellInitValue("row + col");
			app.getBuildManager().buildAll(app.getCapsule());
			Parent box = launchRamp(app);
			CellEditorPane pane = (CellEditorPane) box.getChildrenUnmodifiable().get(1);
			((Button) pane.lookup("#takeSnapshot")).fire();
			pane.lookupAll(".text-field").stream().filter(n -> n instanceof NumberField).skip(1).map(n -> (NumberField) n)
					.findFirst().get().setValue(3.0);
			((Button) pane.lookup("#restoreSnapshot")).fire();
			RtCellMatrix matrix = (RtCellMatrix) app.getBuildManager().currentCapsule().getComponent("DCell1");
			List<Object> restored = List.of(matrix.rowDim(), matrix.get(1, 1), matrix.get(2, 1));
			app.getRampMain().closeWindow();
			cell.setRows(4.0);
			app.getBuildManager().buildAll(app.getCapsule());
			return List.of(restored, ((RtCellMatrix) app.getBuildManager().currentCapsule().getComponent("DCell1")).rowDim());
		});
		assertEquals(List.of(List.of(3, 2.0, 3.0), 4), values);
	}
}
