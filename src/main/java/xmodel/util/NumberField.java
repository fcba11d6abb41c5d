package xmodel.util;

import java.text.NumberFormat;
import java.text.ParseException;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.event.ActionEvent;
import javafx.scene.control.TextField;

/**
 * A text field that holds a number. Its text follows the value; typed text becomes the value on
 * Enter or when the field loses focus, and text that is not a number is put back to the value.
 */
public class NumberField extends TextField {

	private final DoubleProperty value = new SimpleDoubleProperty(0.0);
	private final NumberFormat format = NumberFormat.getNumberInstance();
	private boolean integer = false;

	public NumberField() {
		format.setGroupingUsed(false);
		format.setMaximumFractionDigits(3);
		value.addListener((obs, oldVal, newVal) -> show());
		// a handler of its own, so that a caller's onAction does not replace the commit
		addEventHandler(ActionEvent.ACTION, event -> commit());
		focusedProperty().addListener((obs, oldVal, newVal) -> {
			if (!newVal)
				commit();
		});
		show();
	}

	private void show() {
		setText(format.format(integer ? Math.round(value.get()) : value.get()));
	}

	private void commit() {
		try {
			double typed = format.parse(getText().trim()).doubleValue();
			value.set(integer ? Math.round(typed) : typed);
		} catch (ParseException e) {
			// not a number: keep the value
		}
		show();
	}

	public DoubleProperty valueProperty() { return value; }

	public Double getValue() { return value.get(); }

	public void setValue(double val) { value.set(val); }

	public void setInteger(boolean integer) {
		this.integer = integer;
		show();
	}

	public void setMaximumFractionDigits(int digits) {
		format.setMaximumFractionDigits(digits);
		show();
	}
}
