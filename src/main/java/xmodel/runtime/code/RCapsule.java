package xmodel.runtime.code;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.function.Supplier;

import ralranix.data.RampSettings;
import xmodel.project.Capsule;
import xmodel.project.rt.comp.RtComponent;
import xmodel.project.rt.comp.RtValueProvider;
import xmodel.project.rt.frame.RtUnit;

/**
 * The runtime form of a built capsule.
 */
public class RCapsule {

	public final Capsule capsule;
	/**
	 * A component's value by name.
	 */
	public final CompGetter getter = this::valueOf;
	private final ArrayList<RampSettings.Binding<?>> paramBindings = new ArrayList<>();

	private final HashMap<String, RtComponent> rtComponents = new LinkedHashMap<>();

	public RCapsule(Capsule capsule) {
		this.capsule = capsule;
	}

	public Capsule getCapsule() { return capsule; }

	public void putRtComponent(String name, RtComponent rt) { rtComponents.put(name, rt); }
	public RtComponent getComponent(String name) { return rtComponents.get(name); }
	public HashMap<String, RtComponent> getRtComponents() { return rtComponents; }
	public Collection<RtComponent> getComponents() { return rtComponents.values(); }

	/**
	 * The current value of the named component, read through its value provider's converter;
	 * null when the name has no value provider.
	 */
	public Object valueOf(String name) {
		RtComponent rt = rtComponents.get(name);
		RtValueProvider provider = rt instanceof RtUnit ? ((RtUnit) rt).getMain() : rt instanceof RtValueProvider ? (RtValueProvider) rt : null;
		return provider != null && provider.getConverter() instanceof Supplier ? ((Supplier<?>) provider.getConverter()).get() : null;
	}

	public ArrayList<RampSettings.Binding<?>> getParamBindings() { return paramBindings; }
}
