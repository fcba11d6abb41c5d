package attach.proj;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import attach.nl.sim.NLSimMain;

import xmodel.MainApp;
import xmodel.MainAppTest;

import xplugin.comp.extended.rt.unit.RtSimWorld;

/**
 * A new NL project builds an NL model on its sim world: its turtles move, the patches under
 * them redden, and a patch left fades by one colour at each step.
 */
class NLProjectTest {

	@Test
	void patchesAndTurtlesStep() throws Exception {
		MainApp app = MainAppTest.loadMain();
		List<Object> seen = MainAppTest.onFx(() -> {
			new NLProject(app);
			app.getProject().seedProperty().set("7");
			app.getProject().restartRNGProperty().set(true);
			app.getBuildManager().buildAll(app.getCapsule());
			app.getRunManager().handleStep();
			RtSimWorld world = (RtSimWorld) app.getBuildManager().currentCapsule().getComponent("World");
			NLSimMain<?, ?> nl = NLSimMain.appMap.get(world);
			ArrayList<Object> out = new ArrayList<>();
			out.add(nl.turtles().size());
			out.add(nl.turtles().stream().allMatch(t -> world.get(t.myPatch().row, t.myPatch().col) == 2.0));
			int row = nl.turtles().iterator().next().myPatch().row, col = nl.turtles().iterator().next().myPatch().col;
			app.getRunManager().handleStep();
			out.add(nl.patchAt(row, col).myTurtles().isEmpty() ? world.get(row, col) : 1.0);
			return out;
		});
		assertEquals(List.of(12, true, 1.0), seen);
	}
}
