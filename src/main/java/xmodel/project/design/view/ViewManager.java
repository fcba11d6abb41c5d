package xmodel.project.design.view;

import javafx.scene.layout.Pane;

import xmodel.MainApp;

/**
 * The design view: the canvas and the selection that the edit menu acts on.
 */
public class ViewManager {

	private final MainApp mainApp;
	private final CanvasManager canvasManager;

	public ViewManager(MainApp mainApp, Pane editPane) {
		this.mainApp = mainApp;
		canvasManager = new CanvasManager(editPane);
	}

	public CanvasManager getCanvasManager() { return canvasManager; }

	public void newProject() {
		canvasManager.clear();
	}

	public void cut() {}
	public void copy() {}
	public void paste() {}
	public void deleteSelected() {}
	public void handleSelectAll() {}
}
