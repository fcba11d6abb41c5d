package xmodel.project.rt.frame;

import java.util.HashMap;

import xmodel.project.rt.comp.Agent;
import xmodel.project.rt.comp.RtComponent;
import xmodel.project.rt.property.Buildable;
import xmodel.project.rt.property.SquibBank;
import xmodel.project.rt.property.SquibController;
import xmodel.runtime.code.RCapsule;

/**
 * A vector whose code is built into squibs: items for this build, oldItems from the one before.
 */
public abstract class RtVectorS<T extends Agent> extends RtVector<T> {

	protected final SquibBank.SquibBankItems items;
	protected final SquibBank.SquibBankItems oldItems;

	protected RtVectorS(RCapsule parent, SquibBank.SquibBankItems items, SquibBank.SquibBankItems oldItems) {
		this.parent = parent;
		this.items = items;
		this.oldItems = oldItems;
	}

	/**
	 * A property without new code keeps the squib of the build before.
	 */
	protected void setPropMap(HashMap<String, Buildable> propMap) {
		propMap.forEach((name, bit) -> items.put(name,
				bit == null && oldItems != null && oldItems.get(name) != null ? oldItems.get(name) : new SquibController(bit, parent)));
	}

	@Override
	public void instantiate(RtComponent firedBy) {
		instantiate();
	}

	/**
	 * Builds the squibs that are new in this build.
	 */
	public void instantiate() {
		for (SquibController squib : items.values())
			if (squib.getApp() == null)
				squib.instantiate(parent, this, null);
	}
}
