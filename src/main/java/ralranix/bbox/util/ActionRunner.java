package ralranix.bbox.util;

import javafx.application.Platform;

/**
 * Runs an action on the JavaFX thread: at once when called there, else later.
 */
public class ActionRunner {

	private final Runnable action;

	public ActionRunner(Runnable action) {
		this.action = action;
	}

	public void execute() {
		if (Platform.isFxApplicationThread())
			action.run();
		else
			Platform.runLater(action);
	}
}
