package ralranix.op.util.action;

import javafx.application.Platform;

/**
 * A load that runs later on the JavaFX thread, once the current event is done.
 */
public class DeferredLoad {

	private final Runnable load;

	public DeferredLoad(Runnable load) {
		this.load = load;
	}

	public void execute() {
		Platform.runLater(load);
	}
}
