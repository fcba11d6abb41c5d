/*
 * Two tests build a SliderPane on the JavaFX thread through MainAppTest.onFx and read its value
 * back on the test thread. One types into the text field with id val, fires its action and waits
 * up to ten seconds for the change handler; the other switches integer mode off and checks the
 * initial 2.5 is kept.
 */
package ralranix.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.scene.control.TextField;

import org.junit.jupiter.api.Test;

import xmodel.MainAppTest;

/**
 * A typed value is reported to the change handler; leaving integer mode keeps the decimals.
 */
class SliderPaneTest {

	@Test
	void aTypedValueIsReported() throws Exception {
		CompletableFuture<Boolean> told = new CompletableFuture<>();
		SliderPane pane = MainAppTest.onFx(() -> {
			SliderPane p = new SliderPane("P", 2, 0, 10, 2.5, 2.5, 0.5, 100, null);
			// The handler completes the future with whatever it is passed, so the first assertion
			// holds only when true is reported.
			p.setChangeHandler(told::complete);
			((TextField) p.lookup("#val")).setText("0.29");
			p.fireAction();
			return p;
		});
		assertEquals(true, told.get(10, TimeUnit.SECONDS));
		assertEquals(0.29, pane.valueProperty().get());
	}

	@Test
	void integerModeCanBeLeft() throws Exception {
		double value = MainAppTest.onFx(() -> {
			SliderPane p = new SliderPane("P", 2, 0, 10, 2.5, 2.5, 0.5, 100, null);
			p.setIntegerMode(false);
			return p.valueProperty().get();
		});
		assertEquals(2.5, value);
	}
}
