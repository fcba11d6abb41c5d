package xmodel.util;

import common.ProjectVenue;

import java.io.File;
import java.io.StringReader;

import java.util.List;

import javafx.stage.FileChooser;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import xmodel.MainApp;
import xmodel.project.Project;

/**
 * Reads and writes project files (JAXB XML) and keeps the path of the current one.
 */
public class FileManager {

	private final ProjectVenue venue;
	private String currentProject = null;

	public FileManager(ProjectVenue venue) {
		this.venue = venue;
	}

	/**
	 * The project classes and the plug-in components that capsules hold, the loaded extension's
	 * included.
	 */
	private JAXBContext context() throws JAXBException {
		List<Class<?>> classes = new PluginManager().getComponentClasses(MainApp.PluginBase);
		classes.add(0, Project.class);
		if (venue.getExtensionManager() != null)
			classes.addAll(venue.getExtensionManager().getComponentClasses());
		return JAXBContext.newInstance(classes.toArray(new Class<?>[0]));
	}

	public void newProject() {
		currentProject = null;
	}

	public String getCurrentProject() { return currentProject; }

	public void setCurrentProject(String path) { currentProject = path; }

	/**
	 * The current file's name without its extension, or null when the project has no file.
	 */
	public String getProjectFilename() {
		if (currentProject == null)
			return null;
		String name = new File(currentProject).getName();
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}

	/**
	 * Returns null, after printing why, when the file cannot be read as a project.
	 */
	public Project loadProjectFromFile(File file) {
		try {
			Project project = (Project) context().createUnmarshaller().unmarshal(file);
			// the components of the project's extension are read once it is loaded
			if (venue.getExtensionManager() != null && venue.getExtensionManager().loadsAnew(project)) {
				venue.getExtensionManager().loadExtension(project);
				project = (Project) context().createUnmarshaller().unmarshal(file);
			}
			project.projectFile = file;
			project.setFilePath(file.getPath());
			currentProject = file.getPath();
			venue.getRecentsManager().add(file.getPath());
			return project;
		} catch (JAXBException | IllegalArgumentException e) {
			e.printStackTrace();
			return null;
		}
	}

	public Project loadProjectFromString(String xml) {
		try {
			return (Project) context().createUnmarshaller().unmarshal(new StringReader(xml));
		} catch (JAXBException e) {
			e.printStackTrace();
			return null;
		}
	}

	private FileChooser chooser(String title) {
		FileChooser chooser = new FileChooser();
		chooser.setTitle(title);
		chooser.getExtensionFilters().addAll(
				new FileChooser.ExtensionFilter("Projects", "*.nms", "*.xml"),
				new FileChooser.ExtensionFilter("All files", "*.*"));
		if (currentProject != null)
			chooser.setInitialDirectory(new File(currentProject).getAbsoluteFile().getParentFile());
		return chooser;
	}

	/**
	 * Asks for a project file; null when the chooser is cancelled or the file is not a project.
	 */
	public Project handleOpenProject() {
		File file = chooser("Open Project").showOpenDialog(venue.getPrimaryStage());
		if (file == null)
			return null;
		return loadProjectFromFile(file);
	}

	public void handleSaveProject() {
		if (currentProject == null)
			handleSaveAsProject();
		else
			save(new File(currentProject));
	}

	/**
	 * Asks for a file; the project takes the file's name. A cancelled chooser saves nothing.
	 */
	public void handleSaveAsProject() {
		Project project = venue.getProject();
		FileChooser chooser = chooser("Save Project As");
		chooser.setInitialFileName(project.getName() + "." + project.pType.get().getExt());
		File file = chooser.showSaveDialog(venue.getPrimaryStage());
		if (file == null)
			return;
		currentProject = file.getPath();
		project.setName(getProjectFilename());
		save(file);
	}

	private void save(File file) {
		Project project = venue.getProject();
		try {
			Marshaller marshaller = context().createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
			project.beforeMarshal();
			marshaller.marshal(project, file);
			project.afterMarshal();
			project.projectFile = file;
			project.setFilePath(file.getPath());
			venue.clearDirty();
			venue.getRecentsManager().add(file.getPath());
		} catch (JAXBException e) {
			e.printStackTrace();
		}
	}
}
