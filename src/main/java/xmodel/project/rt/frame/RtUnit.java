package xmodel.project.rt.frame;

import java.util.ArrayList;
import java.util.HashMap;

import xmodel.project.design.comp.Component;
import xmodel.project.design.property.CodeX;
import xmodel.project.design.property.PropX;
import xmodel.project.rt.comp.RtComponent;
import xmodel.project.rt.comp.RtValueProvider;
import xmodel.project.rt.property.Buildable;
import xmodel.project.rt.property.SquibBank;
import xmodel.runtime.Clock;
import xmodel.runtime.code.RCapsule;

/**
 * A runtime component made of its value provider, main, and the built properties that feed it:
 * items for this build, oldItems from the one before.
 */
public abstract class RtUnit extends RtComponent {

	protected RtValueProvider main;
	protected final SquibBank.SquibBankItems items;
	protected final SquibBank.SquibBankItems oldItems;
	protected HashMap<String, Buildable> propMap;
	protected final ArrayList<Buildable> buildables = new ArrayList<>();

	protected RtUnit(RCapsule parent, SquibBank.SquibBankItems items, SquibBank.SquibBankItems oldItems) {
		this.parent = parent;
		this.items = items;
		this.oldItems = oldItems;
	}

	protected abstract void setPropMap(HashMap<String, Buildable> propMap);

	/**
	 * True when the property's code did not change since the last build, so that its old built
	 * form is kept.
	 */
	protected boolean noCompilation(String propertyName, CodeX code) {
		return oldItems != null && oldItems.get(propertyName) != null
				&& code.getStatus() == PropX.PStatus.Fresh;
	}

	@Override
	public void join(Component comp) {
		super.join(comp);
		main.join(comp);
	}

	public RtValueProvider getMain() { return main; }

	@Override
	public void reset(Clock clock) { main.reset(clock); }

	@Override
	public String getType() { return main.getType(); }
}
