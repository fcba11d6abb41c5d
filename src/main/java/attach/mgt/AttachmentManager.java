package attach.mgt;

import common.BaseApp;

import xmodel.project.Project;

/**
 * Adds, views, exports and retrieves a project's attachment.
 */
public class AttachmentManager {

	private final BaseApp mainApp;

	public AttachmentManager(BaseApp mainApp) {
		this.mainApp = mainApp;
	}

	public void handleAttachment() {}
	public void handleExport() {}
	public void handleRetrieve() {}
	public void viewAttachment() {}
	public void loadAttachment(Project project) {}
	public void unloadAttachment() {}
}
