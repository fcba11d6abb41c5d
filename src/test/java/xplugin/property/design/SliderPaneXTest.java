/*
 * Each test builds a slider pane inside MainAppTest.onFx and reads its results there, so pane,
 * fields and callbacks are only touched from that call's thread.
 */
package xplugin.property.design;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.Slider;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.Test;

import xmodel.MainAppTest;

/**
 * A parameter's slider pane: a typed value keeps its decimals, a value set from outside is the
 * pane's value, and setValue runs no before-change callback.
 */
class SliderPaneXTest {

	/**
	 * Builds a pane ranging 0 to 10 with step 1 and two decimals; the caller supplies the text
	 * field and value, and the last two arguments stay null.
	 */
	static SliderPaneX pane(TextField text, DoubleX value) {
		return new SliderPaneX(new Slider(), text, new IntegerX("Decimals", 2), new DoubleX("Min", 0.0),
				new DoubleX("Max", 10.0), value, new DoubleX("Step", 1.0), null, null);
	}

	@Test
	void typedAndOutsideValuesAreTaken() throws Exception {
		List<Number> seen = MainAppTest.onFx(() -> {
			TextField text = new TextField();
			DoubleX value = new DoubleX("Value", 0.0);
			SliderPaneX pane = pane(text, value);
			text.setText("0.29");
			pane.fire();
			Double typed = value.getVal();
			value.setValue(3.5);
			return List.of(typed, pane.getValue());
		});
		// Expecting 0.29 under a step of 1 shows the typed value was not snapped to the step.
		assertEquals(List.of(0.29, 3.5), seen);
	}

	@Test
	void setValueRunsNoBeforeChange() throws Exception {
		List<Boolean> calls = new ArrayList<>();
		MainAppTest.onFx(() -> {
			SliderPaneX pane = pane(new TextField(), new DoubleX("Value", 0.0));
			pane.setBeforeChange(calls::add);
			pane.setValue(4.0);
			return null;
		});
		// Waits so that any callback posted afterwards would already be recorded before the check.
		Thread.sleep(1000);
		assertEquals(List.of(), MainAppTest.onFx(() -> List.copyOf(calls)));
	}
}
