package ext;

import common.ProjectVenue;

import xmodel.project.Project;

/**
 * Loads the extension that a project names and unloads it when the project goes.
 */
public class ExtensionManager {

	private final ProjectVenue venue;

	public ExtensionManager(ProjectVenue venue) {
		this.venue = venue;
	}

	public void handleExtension() {}
	public void loadExtension(Project project) {}
	public void unloadExtension() {}
}
