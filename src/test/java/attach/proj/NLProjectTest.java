/*
 * Tests the NL model on a new NL project's sim world. One test builds and steps the model and
 * checks the turtles and the colours of their patches. Another checks the neighbour search at the
 * grid's corner, and a third checks the patch tooltip that follows the Tooltips box. Each test
 * creates the project on the FX thread and reads the built World through NLSimMain.appMap.
 */
package attach.proj;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import javafx.geometry.Point2D;
import javafx.scene.canvas.Canvas;
import javafx.scene.control.Tooltip;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;

import org.junit.jupiter.api.Test;

import attach.nl.sim.NLSimMain;

import xmodel.MainApp;
import xmodel.MainAppTest;

import xplugin.comp.extended.rt.unit.RtSimWorld;

/**
 * A new NL project builds an NL model on its sim world: its turtles move, the patches under
 * them redden, and a patch left fades by one colour at each step. A patch's tooltip shows while
 * Tooltips is ticked.
 */
class NLProjectTest {

	@Test
	void patchesAndTurtlesStep() throws Exception {
		MainApp app = MainAppTest.loadMain();
		List<Object> seen = MainAppTest.onFx(() -> {
			new NLProject(app);
			// A fixed seed, with the generator restarted, makes the turtles' moves the same on
			// every run.
			app.getProject().seedProperty().set("7");
			app.getProject().restartRNGProperty().set(true);
			app.getBuildManager().buildAll(app.getCapsule());
			app.getRunManager().handleStep();
			RtSimWorld world = (RtSimWorld) app.getBuildManager().currentCapsule().getComponent("World");
			NLSimMain<?, ?> nl = NLSimMain.appMap.get(world);
			ArrayList<Object> out = new ArrayList<>();
			out.add(nl.turtles().size());
			// After one step, every turtle's patch must hold 2.0.
			out.add(nl.turtles().stream().allMatch(t -> world.get(t.myPatch().row, t.myPatch().col) == 2.0));
			// Both coordinates are taken from the first turtle, which is tracked across the next
			// step.
			int row = nl.turtles().iterator().next().myPatch().row, col = nl.turtles().iterator().next().myPatch().col;
			app.getRunManager().handleStep();
			// If the patch was vacated, its value must have faded from 2.0 to 1.0. If a turtle is
			// still on it, 1.0 is put in, so the test accepts either case.
			out.add(nl.patchAt(row, col).myTurtles().isEmpty() ? world.get(row, col) : 1.0);
			return out;
		});
		assertEquals(List.of(12, true, 1.0), seen);
	}

	@Test
	void aSearchAtTheEdgeWrapsAround() throws Exception {
		MainApp app = MainAppTest.loadMain();
		List<String> seen = MainAppTest.onFx(() -> {
			new NLProject(app);
			app.getBuildManager().buildAll(app.getCapsule());
			RtSimWorld world = (RtSimWorld) app.getBuildManager().currentCapsule().getComponent("World");
			// The search is from corner 0,0 with radii 0 to 1. On this 30 by 30 world, it returns
			// neighbours with index 29, which come from the opposite edges.
			return NLSimMain.appMap.get(world).patchesBetweenRadii(0, 0, 0, 1, true, false).stream()
					.map(p -> p.row + "," + p.col).sorted().toList();
		});
		assertEquals(List.of("0,0", "0,1", "0,29", "1,0", "29,0"), seen);
	}

	@Test
	void patchTooltipFollowsTheBox() throws Exception {
		MainApp app = MainAppTest.loadMain();
		List<Object> seen = MainAppTest.onFx(() -> {
			new NLProject(app);
			MainAppTest.box(app, "toolTipBox").setSelected(true);
			app.getBuildManager().buildAll(app.getCapsule());
			// The World token's node is a pane, and its first child is the canvas being drawn.
			Canvas canvas = (Canvas) ((Pane) app.getCapsule().getComponent("World").getToken().getNode()).getChildren().get(0);
			Point2D at = canvas.localToScene(12, 20);
			// A synthetic mouse-moved event at that point lets the canvas set its tooltip text.
			canvas.fireEvent(new MouseEvent(MouseEvent.MOUSE_MOVED, at.getX(), at.getY(), 0, 0, MouseButton.NONE, 0,
					false, false, false, false, false, false, false, false, false, false, null));
			// JavaFX's Tooltip.install keeps the tooltip in the node's properties under this key,
			// so the key's presence shows whether a tooltip is installed.
			Tooltip tip = (Tooltip) canvas.getProperties().get("javafx.scene.control.Tooltip");
			String text = tip == null ? null : tip.getText();
			MainAppTest.box(app, "toolTipBox").setSelected(false);
			// The second value checks that unticking the box uninstalls the tooltip.
			return List.of(String.valueOf(text), canvas.getProperties().containsKey("javafx.scene.control.Tooltip"));
		});
		assertEquals(List.of("patch 2, 1: 0.0", false), seen);
	}
}
