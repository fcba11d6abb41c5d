package xmodel.util.symres;

import java.util.List;

import xmodel.project.Capsule;

/**
 * Keeps the arrows between components in step with the components' identities.
 */
public class IdentityManager {

	public static void pingMyArrows(Capsule capsule) {}

	public static void pingAllArrows(List<Capsule> capsules) {
		for (Capsule capsule : capsules)
			pingMyArrows(capsule);
	}

	public static void purge() {}
}
