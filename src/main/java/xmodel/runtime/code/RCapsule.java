package xmodel.runtime.code;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import ralranix.data.RampSettings;
import xmodel.project.Capsule;
import xmodel.project.rt.comp.RtComponent;

/**
 * The runtime form of a built capsule.
 */
public class RCapsule {

	private final Capsule capsule;
	private final ArrayList<RampSettings.Binding<?>> paramBindings = new ArrayList<>();

	private final HashMap<String, RtComponent> rtComponents = new LinkedHashMap<>();

	public RCapsule(Capsule capsule) {
		this.capsule = capsule;
	}

	public Capsule getCapsule() { return capsule; }

	public void putRtComponent(String name, RtComponent rt) { rtComponents.put(name, rt); }
	public RtComponent getRtComponent(String name) { return rtComponents.get(name); }
	public HashMap<String, RtComponent> getRtComponents() { return rtComponents; }

	public ArrayList<RampSettings.Binding<?>> getParamBindings() { return paramBindings; }
}
