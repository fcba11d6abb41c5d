package xmodel.util.symres;

import java.util.List;

import xmodel.MainApp;
import xmodel.project.Capsule;

/**
 * Keeps the arrows between components in step with the components' identities.
 */
public class IdentityManager {

	/**
	 * Redraws the capsule's arrows when it is the one on the canvas.
	 */
	public static void pingMyArrows(Capsule capsule) {
		if (capsule.getMainApp() instanceof MainApp && ((MainApp) capsule.getMainApp()).getCapsule() == capsule)
			capsule.getMainApp().getConnectorManager().refresh(capsule);
	}

	public static void pingAllArrows(List<Capsule> capsules) {
		for (Capsule capsule : capsules)
			pingMyArrows(capsule);
	}

	public static void purge() {}
}
