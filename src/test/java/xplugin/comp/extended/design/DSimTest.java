package xplugin.comp.extended.design;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import xmodel.MainApp;
import xmodel.MainAppTest;
import xmodel.project.rt.comp.MAgent;

import xplugin.comp.extended.rt.unit.RtSimWorld;

/**
 * A sim world: its Agents code makes an agent that moves across the wrapping cells, the cells
 * mark where an agent stands, and the agent's Move code reads the cell it is on.
 */
class DSimTest {

	@Test
	void agentsAndCellsChangeEachOther() throws Exception {
		MainApp app = MainAppTest.loadMain();
		List<Object> seen = MainAppTest.onFx(() -> {
			DSim sim = (DSim) app.getViewManager().place(DSim.class, 0, 0);
			sim.setRows(3.0);
			sim.setCols(4.0);
			sim.setCellNextValue("world.agentsAt(row, col).isEmpty() ? cells.get(row, col) : 1");
			sim.setAgents("world.agents().create(0.5, 0.5, 1, 0, 1, 2);");
			sim.setMove("if (cells.get(magent.row(), magent.col()) > 0) magent.setColor(3);");
			app.getBuildManager().buildAll(app.getCapsule());
			for (int i = 0; i < 5; i++)
				app.getRunManager().handleStep();
			RtSimWorld world = (RtSimWorld) app.getBuildManager().currentCapsule().getComponent("DSim1");
			MAgent agent = world.agents().getCarrier().iterator().next();
			return List.of(world.agents().getCount(), agent.getX(), agent.getColor(), world.get(0, 3), world.get(1, 3));
		});
		assertEquals(List.of(1, 1.5, 3.0, 1.0, 0.0), seen);
	}
}
