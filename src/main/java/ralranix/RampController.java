package ralranix;

import xmodel.MainApp;
import xmodel.project.Capsule;
import xmodel.runtime.code.RCapsule;

/**
 * The RAMP window of a built capsule.
 */
public class RampController {

	private final int port;

	public RampController(int port) {
		this.port = port;
	}

	public void init(MainApp mainApp, String projectName, String projectID, Capsule capsule, RCapsule built) {}
	public void setIpcId(String ipcId) {}
	public void hideWindow() {}
	public void closeWindow() {}
}
