package ext;

import common.ProjectVenue;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.List;

import javafx.stage.FileChooser;

import xmodel.MainApp;
import xmodel.project.Project;
import xmodel.project.design.palette.PaletteSet;
import xmodel.util.PluginManager;

/**
 * Loads the extension that a project names and unloads it when the project goes. An extension is
 * a jar of plug-in components; while it is loaded, the palette offers them.
 */
public class ExtensionManager {

	private final ProjectVenue venue;
	/**
	 * A jar keeps its loader once loaded, so that components read with a project and those the
	 * palette offers stay of the same classes.
	 */
	private final Map<String, URLClassLoader> loaders = new HashMap<>();
	private String loaded = null;
	private Collection<PaletteSet> sets = new ArrayList<>();

	public ExtensionManager(ProjectVenue venue) {
		this.venue = venue;
	}

	/**
	 * Asks for the project's extension jar; a cancelled chooser keeps the one there is.
	 */
	public void handleExtension() {
		FileChooser chooser = new FileChooser();
		chooser.setTitle("Extension");
		chooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("Extensions", "*.jar"));
		File file = chooser.showOpenDialog(venue.getPrimaryStage());
		if (file == null)
			return;
		venue.getProject().setExt(file.getPath());
		loadExtension(venue.getProject());
	}

	/**
	 * Loads the jar that the project names, in place of any extension loaded before; a project
	 * without one has none, and a jar that is missing is reported and left out.
	 */
	public void loadExtension(Project project) {
		if (!loadsAnew(project))
			return;
		unloadExtension();
		String ext = project.getExt();
		if (ext == null || ext.isEmpty())
			return;
		File jar = new File(ext);
		if (!jar.isFile()) {
			System.out.println("Extension not found: " + ext);
			return;
		}
		URLClassLoader loader = loaders.get(ext);
		if (loader == null) {
			try {
				loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, MainApp.class.getClassLoader());
			} catch (IOException e) {
				System.out.println("Extension not loaded: " + e.getMessage());
				return;
			}
			loaders.put(ext, loader);
		}
		loaded = ext;
		sets = new PluginManager().getPaletteSets(MainApp.PluginBase, loader);
		if (venue instanceof MainApp && ((MainApp) venue).getPaletteManager() != null)
			sets.forEach(((MainApp) venue).getPaletteManager()::addPalette);
	}

	public void unloadExtension() {
		if (loaded == null)
			return;
		if (venue instanceof MainApp && ((MainApp) venue).getPaletteManager() != null)
			sets.forEach(((MainApp) venue).getPaletteManager()::removePalette);
		sets = new ArrayList<>();
		loaded = null;
	}

	/**
	 * Whether the project names another extension than the one loaded; the one loaded stays.
	 */
	public boolean loadsAnew(Project project) {
		String ext = project.getExt() == null ? "" : project.getExt();
		return !ext.equals(loaded == null ? "" : loaded);
	}

	/**
	 * The component classes of the loaded extension.
	 */
	public List<Class<?>> getComponentClasses() {
		List<Class<?>> res = new ArrayList<>();
		sets.forEach(set -> res.addAll(set.components));
		return res;
	}
}
