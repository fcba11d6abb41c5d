package xmodel.util;

import java.io.IOException;
import java.util.UUID;

import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.ListView;
import javafx.scene.control.skin.ListViewSkin;

public class Tools {

	/**
	 * Runs its job on the JavaFX thread: at once when already there, otherwise later.
	 */
	public static class Synch {
		private final Runnable job;

		public Synch(Runnable job) { this.job = job; }

		public void schedule() {
			if (Platform.isFxApplicationThread())
				job.run();
			else
				Platform.runLater(job);
		}
	}

	/**
	 * A list skin whose cells can be rebuilt on demand.
	 */
	public static class RefreshableSkin<T> extends ListViewSkin<T> {
		public RefreshableSkin(ListView<T> listView) { super(listView); }

		public void refresh() {
			getSkinnable().refresh();
		}
	}

	/**
	 * Loads dir/name.fxml, relative to cls, with root as both root and controller.
	 */
	public static void loadFXML(Class<?> cls, String name, String dir, Object root) {
		FXMLLoader loader = new FXMLLoader(cls.getResource(dir + "/" + name + ".fxml"));
		loader.setRoot(root);
		loader.setController(root);
		try {
			loader.load();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public static String randomID() {
		return UUID.randomUUID().toString();
	}
}
