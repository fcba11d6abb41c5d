/*
 * Design component for a constant. Its code is held in a CodeX registered as the "Value" property
 * and saved as the value attribute, and any change to that code marks the component dirty. build
 * makes an RtConstUnit from the items the squib account holds under the component's name, along
 * with the old account's entry when an old account is given.
 */
package xplugin.comp.basic.design;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

import xmodel.project.design.comp.Component;
import xmodel.project.design.comp.Rampable;
import xmodel.project.design.property.CodeX;
import xmodel.project.rt.comp.RtComponent;
import xmodel.project.rt.property.SquibBank;
import xmodel.runtime.code.RCapsule;

import xplugin.comp.basic.rt.unit.RtConstUnit;

/**
 * A constant: the value of its code, computed when the model resets. In attachment mode the value
 * is an attachment.
 */
@XmlRootElement(name = "Const")
public class Const extends Component implements Rampable {

	public enum ConstMode { Normal, Attachment }

	private final CodeX value = new CodeX("0");
	/**
	 * Set only through setConstMode: Attachment gives true and Normal gives false.
	 */
	private final BooleanProperty attachment = new SimpleBooleanProperty(false);
	private final BooleanProperty ramp = new SimpleBooleanProperty(false);

	public Const() {
		properties.put("Value", value);
		value.valueProperty().addListener((obs, oldVal, newVal) -> setDirty());
	}

	@Override
	public CompType getCompType() { return CompType.Simple; }

	@XmlAttribute(name = "value")
	public String getValue() { return value.getValue(); }
	public void setValue(String code) { value.setValue(code); }

	public BooleanProperty attachmentProperty() { return attachment; }

	public void setConstMode(ConstMode constMode) {
		attachment.set(constMode == ConstMode.Attachment);
	}

	@Override
	@XmlAttribute(name = "ramp")
	public Boolean isRamp() { return ramp.get(); }
	@Override
	public void setRamp(Boolean ramp) { this.ramp.set(ramp); }
	@Override
	public BooleanProperty rampProperty() { return ramp; }
	@Override
	public String getRtType() { return "RtConst"; }

	@Override
	public RtComponent build(RCapsule p, SquibBank.SquibBankAcct eq, SquibBank.SquibBankAcct oldEq) {
		return join(new RtConstUnit(p, this, eq.getItems(getName()), oldEq == null ? null : oldEq.get(getName())));
	}

	@Override
	public Const clone() {
		Const copy = new Const();
		copy.duplicate(this);
		return copy;
	}

	@Override
	protected void duplicate(Component component) {
		// Throws ClassCastException when the source is not a Const.
		Const source = (Const)component;
		setName(source.getName());
		setDescription(source.getDescription());
		// When the code text differs, the copy's own value listener fires and calls setDirty on
		// the copy.
		setValue(source.getValue());
		setRamp(source.isRamp());
	}
}
