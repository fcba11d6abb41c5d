/*
 * Tests the DCAgent component's three code fields through a build and two run steps, reading the
 * built RtClAgentVector. CV Init sets up slot x, three agents at 0.0 and an anon value of 10.0,
 * the Updater adds 1 to x at each step, and the Coordinator acts only while the count is 3, so in
 * the first test it fires at one step.
 */
package xplugin.comp.extended.design;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import xmodel.MainApp;
import xmodel.MainAppTest;

import xplugin.comp.extended.rt.unit.RtClAgentVector;

/**
 * An agent vector built from its code: CV Init makes the population, each agent's Updater
 * changes it at every step, and the Coordinator kills one agent and draws two from the wraiths.
 */
class DCAgentTest {

	@Test
	void agentsChangeAsTheirCodeSays() throws Exception {
		MainApp app = MainAppTest.loadMain();
		List<Object> seen = MainAppTest.onFx(() -> {
			DCAgent agent = (DCAgent) app.getViewManager().place(DCAgent.class, 0, 0);
			agent.setCvInit("vector.setSlots(\"x\"); vector.init(3, 0.0); vector.setAnon(10.0);");
			agent.setCoordinator("if (vector.agentCount() == 3) { vector.kill(0); vector.returnToWraith(2); vector.chooseFromAnon(2); }");
			agent.setUpdater("agent.classUpdate(\"x\", agent.classGetD(\"x\") + 1);");
			app.getBuildManager().buildAll(app.getCapsule());
			app.getRunManager().handleStep();
			app.getRunManager().handleStep();
			RtClAgentVector vector = (RtClAgentVector) app.getBuildManager().currentCapsule().getComponent("DCAgent1");
			return List.of(vector.agentCount(), vector.vector.get(1).classGetD("x"), vector.vector.get(4).classGetD("x"),
					((javafx.scene.control.ListView<?>) agent.getToken().getNode()).getItems().size());
		});
		// Agent 1 is updated at both steps, so x = 0 + 1 + 1 = 2.0; agent 4 reads 12.0, which is
		// 10 plus two updates; the token's list has as many rows as there are agents.
		assertEquals(List.of(4, 2.0, 12.0, 4), seen);
	}

	@Test
	void anAgentKilledTwiceIsDeletedOnce() throws Exception {
		MainApp app = MainAppTest.loadMain();
		int count = MainAppTest.onFx(() -> {
			DCAgent agent = (DCAgent) app.getViewManager().place(DCAgent.class, 0, 0);
			agent.setCvInit("vector.setSlots(\"x\"); vector.init(3, 0.0);");
			// Index 0 is killed twice in the same step, yet the count falls from 3 to 2 only; at
			// the second step the count is 2, so the Coordinator does nothing more.
			agent.setCoordinator("if (vector.agentCount() == 3) { vector.kill(0); vector.kill(0); }");
			app.getBuildManager().buildAll(app.getCapsule());
			app.getRunManager().handleStep();
			app.getRunManager().handleStep();
			return ((RtClAgentVector) app.getBuildManager().currentCapsule().getComponent("DCAgent1")).agentCount();
		});
		assertEquals(2, count);
	}
}
