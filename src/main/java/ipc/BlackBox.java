/*
 * Forwards result text to the owning panel's output area, posting it on the JavaFX application
 * thread.
 */
package ipc;

import javafx.application.Platform;

public class BlackBox
{
	private final IPCPanel ipc;
	
	public BlackBox(IPCPanel ipc) { this.ipc = ipc; }

	public void postOutArea(String res)
	{
		Platform.runLater(() -> { ipc.postOutArea(res); });
	}

	void run() {
	}

	void step() {
	}

	void setHi(Double hi) {
	}

	void startup() {
	}

}
