/*
 * Holds the pane that tokens are drawn on, and a connector manager that draws its arrows into that
 * same pane. A token is added at most once, and clear empties the pane of tokens and arrows alike.
 */
package xmodel.project.design.view;

import javafx.scene.layout.Pane;

import xmodel.project.design.view.connector.ConnectorManager;

/**
 * The canvas on which the current capsule's components are drawn.
 */
public class CanvasManager {

	public final ConnectorManager connectorManager;
	private final Pane canvas;

	public CanvasManager(Pane canvas) {
		this.canvas = canvas;
		connectorManager = new ConnectorManager(canvas);
	}

	public Pane getCanvas() { return canvas; }

	public void add(Token token) {
		// The check is needed because a Pane rejects a node that is already among its children.
		if (!canvas.getChildren().contains(token))
			canvas.getChildren().add(token);
	}

	public void remove(Token token) {
		canvas.getChildren().remove(token);
	}

	public void clear() {
		canvas.getChildren().clear();
	}

	public void reLayout() {
		canvas.requestLayout();
	}
}
