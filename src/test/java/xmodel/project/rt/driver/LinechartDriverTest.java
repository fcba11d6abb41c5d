/*
 * Drives a LinechartDriver directly, without the main window. driver builds one on a BorderPane
 * whose top holds an HBox with a CheckBox, plus a StackPane and fixed property values, and parm
 * makes an enabled series entry. The test builds a chart from a scalar and a three-element vector
 * and checks the series names and stroke colours, then hides series and runs clickHandler to see
 * which entries end up disabled.
 */
package xmodel.project.rt.driver;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.chart.XYChart;
import javafx.scene.control.CheckBox;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;

import org.junit.jupiter.api.Test;

import xmodel.MainAppTest;

import xplugin.comp.display.design.Linechart;

/**
 * A vector parameter's series take its labels and its colour, and hiding a series disables the
 * parameter that owns it.
 */
class LinechartDriverTest {

	static Linechart.LinechartData parm(String name, int dim, String legend, Color color) {
		Linechart.LinechartData data = new Linechart.LinechartData();
		data.setComponent(name);
		data.setDimension(dim);
		data.setLegend(legend);
		data.setColor(color);
		data.setEnabled(true);
		return data;
	}

	static LinechartDriver driver() {
		BorderPane pane = new BorderPane();
		pane.setTop(new HBox(new CheckBox()));
		return new LinechartDriver(null, pane, new StackPane(), 0, new SimpleBooleanProperty(false),
				new SimpleIntegerProperty(1), new SimpleDoubleProperty(0.01), new SimpleBooleanProperty(false),
				new SimpleObjectProperty<>(Linechart.YAxisMode.Auto), new SimpleDoubleProperty(0), new SimpleDoubleProperty(1));
	}

	@Test
	void vectorSeriesFollowTheirParameter() throws Exception {
		List<Object> seen = MainAppTest.onFx(() -> {
			LinechartDriver labelled = driver();
			labelled.build(List.of(parm("a", 1, null, Color.RED), parm("v", 3, "v", Color.BLUE)));
			// A scalar entry gives one series named a; the dimension-3 entry gives three, named
			// from its legend v with indexes 0 to 2.
			List<String> labels = labelled.getChart().getData().stream().map(XYChart.Series::getName).toList();

			Linechart.LinechartData v = parm("v", 3, null, Color.BLUE), b = parm("b", 1, null, Color.RED);
			LinechartDriver toggled = driver();
			toggled.build(List.of(v, b));
			List<XYChart.Series<Number, Number>> series = toggled.getChart().getData();
			// Each style is cut at its first semicolon so only the stroke declaration is compared:
			// all three series of v carry blue and the series of b carries red.
			List<String> styles = series.stream().map(s -> s.getNode().getStyle().replaceAll(";.*", "")).toList();
			toggled.getChart().setVisible(series.get(0), false);
			// Hiding series 0, one of the three of v, leaves v enabled, while hiding series 3, the
			// only one of b, disables b once clickHandler runs.
			toggled.getChart().setVisible(series.get(3), false);
			toggled.clickHandler.run();
			return List.of(labels, styles, v.isEnabled(), b.isEnabled());
		});
		assertEquals(List.of(List.of("a", "v[0]", "v[1]", "v[2]"),
				List.of("-fx-stroke: #0000ff", "-fx-stroke: #0000ff", "-fx-stroke: #0000ff", "-fx-stroke: #ff0000"), true, false), seen);
	}
}
