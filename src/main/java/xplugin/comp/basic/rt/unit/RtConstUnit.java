/*
 * Builds the runtime unit for a Const design component. The constructor wraps the component's
 * attachment property in an RtConst as main and compiles the "Value" code into an RtTermX stored
 * under the key "const". setPropMap then gives that key a squib controller. instantiate runs every
 * squib controller before main, so RtConst can read its supplier from the "const" item. The
 * Opsable and Actor methods hand on to main.
 */
package xplugin.comp.basic.rt.unit;

import java.util.HashMap;

import xmodel.project.design.comp.Opsable;
import xmodel.project.design.property.CodeX;
import xmodel.project.rt.comp.RtComponent;
import xmodel.project.rt.frame.Actor;
import xmodel.project.rt.frame.RtUnit;
import xmodel.project.rt.property.Buildable;
import xmodel.project.rt.property.SquibBank;
import xmodel.project.rt.property.SquibController;
import xmodel.runtime.code.RCapsule;

import xplugin.comp.basic.design.Const;
import xplugin.comp.basic.rt.vp.RtConst;
import xplugin.property.rt.RtTermX;

import ralranix.op.OpSquibController;

public class RtConstUnit extends RtUnit implements Opsable, Actor {

	private boolean isRAM;


	// ---------------------------------------------------------------------------
	// Constructors
	// ---------------------------------------------------------------------------

	public RtConstUnit(RCapsule parent, Const comp,
			SquibBank.SquibBankItems squibBankItems, SquibBank.SquibBankItems oldItems) {
		super(parent, squibBankItems, oldItems);
		main =new RtConst(comp.attachmentProperty());

		HashMap<String,Buildable> propMap = new HashMap<>();

		CodeX code = (CodeX)comp.getProperty("Value");
		isRAM = comp.isRamp(); 
		// In ramp mode the term is always built; otherwise a null term stands for "no compilation
		// needed", and setPropMap then reuses the previous bank's controller.
		propMap.put("const", isRAM || !noCompilation("const",code) ?
				new RtTermX(parent, code.getValue(), comp, "Const", code) : null);

		setPropMap(propMap);
	}


	// ---------------------------------------------------------------------------
	// Methods
	// ---------------------------------------------------------------------------

	@Override
	protected void setPropMap(HashMap<String,Buildable> propMap) {
		this.propMap = propMap;

		// Set squibs in the units below.

		for (String propertyName : propMap.keySet()) {
			// A property that already has a controller in items is skipped, so an existing
			// controller is never replaced.
			SquibController squib = items.get(propertyName);
			if (squib != null) continue;

			Buildable bit = propMap.get(propertyName);
			// Ramp mode reuses the old item when there is no new term, else wraps the term in an
			// OpSquibController; the cast below requires that reused old item to be an
			// OpSquibController.
			if (isRAM) {
				if (bit == null && oldItems != null)
					squib = oldItems.get(propertyName);
				else
					squib = new OpSquibController(bit, parent, this);
				((Opsable)main).setSquibController((OpSquibController)squib);
				items.put(propertyName, squib);
			}
			else {
				// Without a new term the old controller is kept, with a fresh SquibController
				// around the null term when the old bank lacks this key.
				if (bit == null && oldItems != null) {
					squib = oldItems.get(propertyName);
					if (squib == null)
						squib = new SquibController(bit, parent);
					items.put(propertyName,squib);
				}
				else {
					squib = new SquibController(bit, parent);
					items.put(propertyName,squib);
				}
			}
		}

		// Every entry goes into buildables, null terms included.
		for (Buildable bit:propMap.values())
			buildables.add(bit);
	}


	@Override
	public void instantiate(RtComponent firedBy) {
		// Squibs must be instantiated first, because main.instantiate reads the app from the
		// "const" item.
		for(SquibController sc : items.values())
			sc.instantiate(parent, this, firedBy);
		main.instantiate(items);
	}


	@Override
	public void setSquibController(OpSquibController oops) {
		((Opsable)main).setSquibController(oops);
	}


	@Override
	public OpSquibController getSquibController() {
		return ((Opsable)main).getSquibController();
	}


	@Override
	public boolean reInstantiate(OpSquibController oops, int frameNo) {
		// Only the given controller is instantiated for frameNo; main then re-reads its supplier,
		// and the controller's result is returned.
		boolean result = oops.instantiate(parent,this,frameNo);
		main.instantiate(items);
		return result;
	}


	@Override
	public void cleanUp() {
		main.cleanUp();
	}


	public void setup() {
		((RtConst)main).setup();
	}


	public void setConstMode(Const.ConstMode constMode) {
		((RtConst)main).setConstMode(constMode);
	}

	@Override
	public void turnOff() {
		setConstMode(Const.ConstMode.Normal);
	}

	@Override
	public void turnOn() {
		setConstMode(Const.ConstMode.Attachment);
	}
}
