package common;

/**
 * Start-up settings: the project file given at start (the projectFile system property) and
 * auto-save.
 */
public interface Config {

	String ProjectFileProperty = "projectFile";

	default String getProjectFile() { return System.getProperty(ProjectFileProperty); }

	default void removeProjectFile() { System.clearProperty(ProjectFileProperty); }

	boolean isAutoSave();
	void setAutoSave(boolean autoSave);
}
