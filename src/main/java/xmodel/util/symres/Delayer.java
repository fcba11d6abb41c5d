package xmodel.util.symres;

import java.util.ArrayList;
import java.util.List;

import javafx.animation.PauseTransition;
import javafx.util.Duration;

/**
 * Runs a task on the JavaFX thread after a delay; a task scheduled again before the delay ends
 * replaces the pending one. clear drops every pending task.
 */
public class Delayer {

	private static final List<Delayer> all = new ArrayList<>();

	private final PauseTransition pause = new PauseTransition();

	private Delayer() {}

	public static Delayer create(Class<?> owner) {
		Delayer delayer = new Delayer();
		synchronized (all) {
			all.add(delayer);
		}
		return delayer;
	}

	public void schedule(Runnable task, long delayMillis) {
		pause.stop();
		pause.setDuration(Duration.millis(delayMillis));
		pause.setOnFinished(event -> task.run());
		pause.playFromStart();
	}

	public static void clear() {
		synchronized (all) {
			for (Delayer delayer : all)
				delayer.pause.stop();
		}
	}
}
