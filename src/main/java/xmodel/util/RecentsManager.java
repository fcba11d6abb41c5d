/*
 * Keeps up to MaxRecents absolute paths in the user's preferences, newest first, one key per slot.
 * The menu is rebuilt from these keys when add or initMenu runs. Choosing an item loads that file
 * through the file manager and hands the result to the venue.
 */
package xmodel.util;

import common.ProjectVenue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;

/**
 * The recent-projects menu, newest first, kept in the user's preferences.
 */
public class RecentsManager {

	public static final int MaxRecents = 8;
	private static final String Key = "recent";

	private final ProjectVenue venue;
	private final Menu menu;
	private final Preferences prefs = Preferences.userRoot().node("xmodel.MainApp").node("recents");

	public RecentsManager(ProjectVenue venue, Menu menu) {
		this.venue = venue;
		this.menu = menu;
	}

	private List<String> load() {
		List<String> paths = new ArrayList<>();
		// A missing slot is skipped, so a gap does not stop the paths after it from loading.
		for (int i = 0; i < MaxRecents; i++) {
			String path = prefs.get(Key + i, null);
			if (path != null)
				paths.add(path);
		}
		return paths;
	}

	/**
	 * Puts the path first, dropping an older entry for it and any beyond the limit.
	 */
	public void add(String path) {
		// Made absolute, so the same file reached through a relative path replaces its older entry
		// instead of adding a second one.
		String full = new File(path).getAbsolutePath();
		List<String> paths = load();
		paths.remove(full);
		paths.add(0, full);
		for (int i = 0; i < MaxRecents; i++) {
			if (i < paths.size())
				prefs.put(Key + i, paths.get(i));
			else
				prefs.remove(Key + i);
		}
		initMenu();
	}

	public void initMenu() {
		menu.getItems().clear();
		for (String path : load()) {
			MenuItem item = new MenuItem(path);
			item.setOnAction(event -> venue.handleOpen(venue.getFileManager().loadProjectFromFile(new File(path))));
			menu.getItems().add(item);
		}
	}
}
