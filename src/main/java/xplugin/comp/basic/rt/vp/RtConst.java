/*
 * Runtime value provider for a Const that caches one value produced by the supplier `app`, which
 * instantiate takes from the "const" squib item. While attachmentProperty is true the value is
 * treated as an Attachment, and setup, update, spawn, respawn, redimension and reset pass the call
 * on to it. reset recomputes the value and then sets attachmentProperty to whether the new value
 * is an Attachment, so the flag follows the value's type. The value is also created lazily through
 * the supplier returned by getConverter.
 */
package xplugin.comp.basic.rt.vp;

import attach.Attachment;

import java.util.function.Supplier;

import javafx.beans.property.BooleanProperty;

import xmodel.project.design.comp.Opsable;
import xmodel.project.rt.comp.RtValueProvider;
import xmodel.project.rt.frame.Actor;
import xmodel.project.rt.property.SquibBank;
import xmodel.runtime.Clock;
import xmodel.runtime.RunManager;

import xplugin.comp.basic.design.Const;

import ralranix.op.OpSquibController;

public class RtConst extends RtValueProvider implements Supplier<Object>, Opsable, Actor {

	/**
	 * Stays null until instantiate runs.
	 */
	public Supplier<?> app = null;

	/**
	 * Cached result; null until reset or the converter first fills it, and until then passes
	 * nothing on to an attachment.
	 */
	private Object value;

	private OpSquibController sController;

	private final BooleanProperty attachmentProperty;

	// ---------------------------------------------------------------------------
	// Constructor
	// ---------------------------------------------------------------------------

	public RtConst(BooleanProperty attachmentProperty) {
		this.attachmentProperty=attachmentProperty;
	}


	@Override
	public Object get() {
		return value;
	}


	public void setup() {
		if (attachmentProperty.get() && value != null)
			((Attachment)value).setup();
	}


	@Override
	public void reset(Clock clock) {
		
		// With RunManager.Reset2 off, the whole reset is skipped, super.reset included.
		if (!RunManager.Reset2) return;
		
		super.reset(clock);
		if (attachmentProperty.get() && value != null) {
			Object obj = ((Attachment)value).reset(clock);
			// The attachment may return a replacement value; a null return falls back to a fresh
			// value from app.
			value = obj != null ? obj : app.get();
		}
		else
		if (app != null)
			value = app.get();
		
		// For example, if app yields a Double, the flag turns false and update, spawn and respawn
		// stop treating the value as an Attachment.
		attachmentProperty.set((value instanceof Attachment));
	}

	/**
	 * The converter supplies the value, creating it from the app when it is null.
	 */
	@Override
	public Object getConverter() {
		// The value is built on the first get while it is null and is then shared by every later
		// call until reset replaces it.
		return new Supplier<Object>() {

			@Override
			public Object get() {
				if (value==null)
					value = app.get();
				return value;
			}
		};
	}


	@SuppressWarnings("rawtypes")
	@Override
	public void instantiate(SquibBank.SquibBankItems items) {
		// Requires a "const" entry in items; its app becomes the value supplier.
		app = (Supplier) items.get("const").getApp();
	}


	public void update() {
		if (!attachmentProperty.get() || value == null) return;
		((Attachment)value).update();
	}


	public Attachment spawn(Actor actor) {
		if (!attachmentProperty.get() || value == null) return null;
		return ((Attachment)value).spawn(actor);
	}


	public Attachment respawn(Actor actor) {
		if (!attachmentProperty.get() || value == null) return null;
		return ((Attachment)value).respawn(actor);
	}


	public void setConstMode(Const.ConstMode constMode) {
		((Const)getEloi()).setConstMode(constMode);
	}


	@Override
	public String getType() {return "RtConst";}


	@Override
	public void setSquibController(OpSquibController controller) {
		sController = controller;
	}


	@Override
	public OpSquibController getSquibController() {
		return sController;
	}

	@Override
	public String toString() {
		return eloi.toString();
	}

	@Override
	public void turnOff() {
		setConstMode(Const.ConstMode.Normal);
	}

	@Override
	public void turnOn() {
		setConstMode(Const.ConstMode.Attachment);
	}


	public void redimension(int dim) {
		if (attachmentProperty.get() && value != null)
			((Attachment)value).redimension(dim);
	}


	@Override
	public void cleanUp() {
		// Checks the value's actual type rather than the flag, so an Attachment is closed even
		// while the flag is false.
		if (value instanceof Attachment) 
			((Attachment)value).closeAux();
	}
}
