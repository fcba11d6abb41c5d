package xmodel.project.design.view.connector;

import javafx.scene.layout.Pane;

/**
 * The arrows drawn between components on the canvas.
 */
public class ConnectorManager {

	private final Pane canvas;

	public ConnectorManager(Pane canvas) {
		this.canvas = canvas;
	}
}
