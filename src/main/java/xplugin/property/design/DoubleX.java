/*
 * Wraps one NumberField next to a label at least 70 wide, in an HBox with spacing 6. getVal,
 * getValue and get all read the field, and setValue stores any Number as a double.
 */
package xplugin.property.design;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

import xmodel.project.design.property.PropX;
import xmodel.util.NumberField;

/**
 * A number property, edited in a labelled number field.
 */
public class DoubleX implements PropX<Double> {

	/**
	 * This public field is the same object that getValueField returns.
	 */
	public final NumberField valueField = new NumberField();
	private final HBox control;

	public DoubleX(String label, double value) {
		valueField.setValue(value);
		Label name = new Label(label);
		name.setMinWidth(70);
		control = new HBox(6, name, valueField);
	}

	@Override
	public Double getVal() { return valueField.getValue(); }
	public Number getValue() { return getVal(); }
	public Number get() { return getVal(); }
	public void setValue(Number value) { valueField.setValue(value.doubleValue()); }
	public NumberField getValueField() { return valueField; }

	@Override
	public Node getControl() { return control; }
}
