/*
 * Uses the same layout as a number property, but the field is switched to whole numbers before the
 * starting value is stored. Reads go through intValue, which drops any fraction, and setValue
 * accepts any Number and stores its double value.
 */
package xplugin.property.design;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

import xmodel.project.design.property.PropX;
import xmodel.util.NumberField;

/**
 * A whole-number property, edited in a labelled number field that takes whole numbers only.
 */
public class IntegerX implements PropX<Integer> {

	private final NumberField valueField = new NumberField();
	private final HBox control;

	public IntegerX(String label, int value) {
		// Integer mode is set first, so the starting value is stored under it.
		valueField.setInteger(true);
		valueField.setValue(value);
		Label name = new Label(label);
		name.setMinWidth(70);
		control = new HBox(6, name, valueField);
	}

	@Override
	public Integer getVal() { return valueField.getValue().intValue(); }
	public Integer get() { return getVal(); }
	public void setValue(Number value) { valueField.setValue(value.doubleValue()); }
	public NumberField getValueField() { return valueField; }

	@Override
	public Node getControl() { return control; }
}
