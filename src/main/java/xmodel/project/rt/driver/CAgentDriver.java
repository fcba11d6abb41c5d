/*
 * On each dump, finds the runtime component in the running capsule that has this design agent's
 * name. If it is a vector, the list shows one line per agent, from each agent's toString.
 */
package xmodel.project.rt.driver;

import javafx.scene.control.ListView;
import javafx.scene.layout.Region;

import xmodel.project.rt.frame.RtVector;
import xmodel.runtime.RunManager;
import xmodel.runtime.code.RCapsule;

import xplugin.comp.extended.design.DCAgent;

/**
 * Shows the agents of a running vector, one line each, in its token.
 */
public class CAgentDriver implements Driver {

	private final DCAgent agent;
	private final ListView<String> list;
	private RunManager runManager;

	public CAgentDriver(DCAgent agent, ListView<String> list) {
		this.agent = agent;
		this.list = list;
	}

	@Override
	public void dump() {
		RCapsule running = agent.getMainApp().getBuildManager().currentCapsule();
		// With no running capsule, or no vector under that name, the list is left as it was.
		if (running != null && running.getComponent(agent.getName()) instanceof RtVector)
			list.getItems().setAll(((RtVector<?>) running.getComponent(agent.getName())).agents().stream().map(Object::toString).toList());
	}

	@Override
	public Region getNode() { return list; }

	@Override
	public void setRunManager(RunManager runManager) {
		this.runManager = runManager;
		// Registers itself with a non-null run manager; a null value only clears the field.
		if (runManager != null)
			runManager.addDriver(this);
	}

	@Override
	public RunManager getRunManager() { return runManager; }
}
