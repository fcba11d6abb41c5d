package xmodel.op;

import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.SplitPane;

import xmodel.MainApp;
import xmodel.project.Project;
import xmodel.runtime.code.RCapsule;

/**
 * The operations pane of a project.
 */
public class OpsManager {

	private final Project project;

	public OpsManager(Project project, SplitPane leftPane, CheckMenuItem editorItem, MainApp mainApp) {
		this.project = project;
	}

	public void initOps(RCapsule capsule) {}
	public void show() {}
	public void handleSave(boolean ask) {}
	public void cleanup() {}
}
