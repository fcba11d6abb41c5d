package common;

import ext.ExtensionManager;

import javafx.stage.Window;

import xmodel.project.Project;
import xmodel.util.FileManager;
import xmodel.util.RecentsManager;

/**
 * Where projects are opened, saved and shown: what the file, recents and extension managers ask
 * of the program.
 */
public interface ProjectVenue {
	Project getProject();
	void handleOpen(Project project);
	FileManager getFileManager();
	RecentsManager getRecentsManager();
	ExtensionManager getExtensionManager();
	void setProjectExt(String ext);
	void clearDirty();
	void showStage();
	Window getPrimaryStage();
}
