package xmodel.runtime.code;

import java.util.ArrayList;

import ralranix.data.RampSettings;
import xmodel.project.Capsule;

/**
 * The runtime form of a built capsule.
 */
public class RCapsule {

	private final Capsule capsule;
	private final ArrayList<RampSettings.Binding<?>> paramBindings = new ArrayList<>();

	public RCapsule(Capsule capsule) {
		this.capsule = capsule;
	}

	public Capsule getCapsule() { return capsule; }

	public ArrayList<RampSettings.Binding<?>> getParamBindings() { return paramBindings; }
}
