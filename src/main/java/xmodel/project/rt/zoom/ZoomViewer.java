/*
 * Opens a scrollable window at once whose canvas callers draw on, and keeps the magnification they
 * asked for alongside it.
 */
package xmodel.project.rt.zoom;

import javafx.scene.Scene;
import javafx.scene.canvas.Canvas;
import javafx.scene.control.ScrollPane;
import javafx.stage.Stage;

/**
 * A window that shows a running component's display at a larger magnification.
 */
public class ZoomViewer {

	private final Canvas canvas = new Canvas();
	private final int mag;
	private final Stage stage = new Stage();

	public ZoomViewer(String title, int mag) {
		this.mag = mag;
		stage.setTitle("Zoom: " + title);
		stage.setScene(new Scene(new ScrollPane(canvas), 600, 500));
		stage.show();
	}

	public Canvas getCanvas() { return canvas; }

	public int getMag() { return mag; }

	/**
	 * The callback runs whenever the window is hidden, including when the user closes it.
	 */
	public void setOnClosed(Runnable closed) { stage.setOnHidden(event -> closed.run()); }
}
