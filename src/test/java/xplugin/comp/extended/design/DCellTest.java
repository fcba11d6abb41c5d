/*
 * Builds a DCell matrix in the main window and steps it, reading values from the built
 * RtCellMatrix. The first test checks Init, a clicked-in initial value and Next, first with
 * wrapping and then with Edge boundaries; the second fires a single and then a double click on the
 * cell canvas and checks the stored initial is unchanged.
 */
package xplugin.comp.extended.design;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import javafx.geometry.Point2D;
import javafx.scene.canvas.Canvas;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;

import org.junit.jupiter.api.Test;

import xmodel.MainApp;
import xmodel.MainAppTest;

import xplugin.comp.extended.rt.unit.RtCellMatrix;

/**
 * A cell matrix built from its code: each cell takes its Init value, a value clicked in as its
 * initial one, then its Next value at each step; past the edge a cell reads 0, or wraps.
 */
class DCellTest {

	@Test
	void cellsChangeAsTheirCodeSays() throws Exception {
		MainApp app = MainAppTest.loadMain();
		List<Object> seen = MainAppTest.onFx(() -> {
			DCell cell = (DCell) app.getViewManager().place(DCell.class, 0, 0);
			cell.setRows(2.0);
			cell.setCols(3.0);
			cell.setCellInitValue("col");
			cell.setCellNextValue("cells.get(row, col - 1)");
			cell.getMainCellDriver().getInitials().add(new xmodel.util.VCoord(1, 2, 4.0));
			app.getBuildManager().buildAll(app.getCapsule());
			app.getRunManager().handleStep();
			RtCellMatrix matrix = (RtCellMatrix) app.getBuildManager().currentCapsule().getComponent("DCell1");
			// Init gives row 0 the values 0, 1, 2 and row 1 the values 0, 1, 4, with the initial
			// 4.0 at row 1, col 2. One wrapping step of Next copies the left neighbour, so (0,0)
			// takes (0,2) = 2, (1,0) takes (1,2) = 4 and (0,2) takes (0,1) = 1.
			List<Double> wrapped = List.of(matrix.get(0, 0), matrix.get(1, 0), matrix.get(0, 2));
			cell.setBoundaryMode(DCell.BoundaryMode.Edge);
			app.getRunManager().handleStep();
			// The grid is now 2, 0, 1 over 4, 0, 1; with Edge the cell left of col 0 reads 0,
			// while (0,1) takes 2 and (1,1) takes 4.
			return List.of(wrapped, List.of(matrix.get(0, 0), matrix.get(0, 1), matrix.get(1, 1)));
		});
		assertEquals(List.of(List.of(2.0, 4.0, 1.0), List.of(0.0, 2.0, 4.0)), seen);
	}

	@Test
	void doubleClickLeavesTheInitialValues() throws Exception {
		MainApp app = MainAppTest.loadMain();
		List<Object> initials = MainAppTest.onFx(() -> {
			DCell cell = (DCell) app.getViewManager().place(DCell.class, 0, 0);
			cell.getMainCellDriver().getInitials().add(new xmodel.util.VCoord(0, 0, 1.0));
			app.getBuildManager().buildAll(app.getCapsule());
			Canvas canvas = (Canvas) ((Pane) cell.getToken().getNode()).getChildren().get(0);
			Point2D at = canvas.localToScene(2, 2);
			// Two clicks at canvas point (2, 2), with click counts 1 and then 2; afterwards there
			// must still be one initial value, at 1.0.
			for (int count = 1; count <= 2; count++)
				canvas.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, at.getX(), at.getY(), 0, 0, MouseButton.PRIMARY, count,
						false, false, false, false, true, false, false, true, false, false, null));
			return List.of(cell.getMainCellDriver().getInitials().size(), cell.getMainCellDriver().getInitials().get(0).value);
		});
		assertEquals(List.of(1, 1.0), initials);
	}
}
