package attach.proj;

import xmodel.MainApp;

/**
 * Creates an NL project.
 */
public class NLProject {

	public NLProject(MainApp mainApp) {
	}
}
