/*
 * Tests the Linechart display component inside the main window: plotting a constant over run steps
 * and writing CSV, running to the set time with the run button, following a component rename,
 * copying a chart with its own series list, deleting selected series through the LinechartX
 * property pane, and keeping series across save and reopen. A chart gets its data through
 * addDataItem with a component name, and the built RtLinechart's driver holds the plotted chart.
 */
package xplugin.comp.display.design;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.chart.XYChart;
import javafx.scene.control.TableView;
import javafx.scene.control.ToggleButton;
import javafx.scene.paint.Color;

import org.junit.jupiter.api.Test;

import xmodel.MainApp;
import xmodel.MainAppTest;

import xplugin.comp.basic.design.Const;
import xplugin.comp.input.design.Param;
import xplugin.comp.display.rt.vp.RtLinechart;
import xplugin.property.design.LinechartX;

/**
 * A chart placed beside a constant plots it over the built model's steps.
 */
class LinechartTest {

	@Test
	void chartPlotsAConstantOverTheStepsAndSavesThemToCSV() throws Exception {
		MainApp app = MainAppTest.loadMain();
		File dir = Files.createTempDirectory("csv").toFile();
		List<XYChart.Data<Number, Number>> points = MainAppTest.onFx(() -> {
			Const c = (Const) app.getViewManager().place(Const.class, 0, 0);
			c.setValue("2+3");
			Linechart chart = (Linechart) app.getViewManager().place(Linechart.class, 100, 0);
			chart.addDataItem("Const1");
			app.getBuildManager().buildAll(app.getCapsule());
			// Three steps after the build give four points, at times 0 to 3, each 5.0 from the
			// code 2+3, so a point is plotted at the build as well as after each step.
			for (int i = 0; i < 3; i++)
				app.getRunManager().handleStep();
			app.getProject().getRampInfo().setCsvDir(dir.getPath());
			// A sampling interval of 2 keeps the rows at times 0 and 2 of the four, under the
			// header time,Const1, in a file named after the chart.
			app.getProject().getRampInfo().setSamplingInterval(2);
			app.getRunManager().saveCSV();
			RtLinechart rt = (RtLinechart) app.getBuildManager().currentCapsule().getComponent("Linechart1");
			return List.copyOf(rt.getDriver().getChart().getData().get(0).getData());
		});
		assertEquals(List.of(0.0, 1.0, 2.0, 3.0), points.stream().map(p -> p.getXValue().doubleValue()).toList());
		assertEquals(List.of(5.0, 5.0, 5.0, 5.0), points.stream().map(p -> p.getYValue().doubleValue()).toList());
		assertEquals(List.of("time,Const1", "0.0,5.0", "2.0,5.0"), Files.readAllLines(new File(dir, "Linechart1.csv").toPath()));
	}

	@Test
	void runButtonRunsToTheSetTime() throws Exception {
		MainApp app = MainAppTest.loadMain();
		ToggleButton run = MainAppTest.onFx(() -> {
			app.getViewManager().place(Param.class, 0, 0);
			Linechart chart = (Linechart) app.getViewManager().place(Linechart.class, 100, 0);
			chart.addDataItem("Param1");
			app.getBuildManager().buildAll(app.getCapsule());
			// The run field is set to 6 before the button fires, so the last plotted point must
			// sit at time 6.
			app.getRunField().setValue(6);
			Node root = app.getRunField();
			while (root.getParent() != null)
				root = root.getParent();
			ToggleButton button = (ToggleButton) root.lookup("#runBut");
			button.fire();
			return button;
		});
		// The run goes on after fire returns, so the test polls isSelected on the FX thread every
		// 100 ms, for up to about 10 seconds, until the button is released.
		for (int i = 0; i < 100 && MainAppTest.onFx(run::isSelected); i++)
			Thread.sleep(100);
		RtLinechart rt = MainAppTest.onFx(() -> (RtLinechart) app.getBuildManager().currentCapsule().getComponent("Linechart1"));
		List<XYChart.Data<Number, Number>> points = MainAppTest.onFx(() -> List.copyOf(rt.getDriver().getChart().getData().get(0).getData()));
		assertEquals(6.0, points.get(points.size() - 1).getXValue().doubleValue());
	}

	@Test
	void seriesFollowsItsComponentsNewName() throws Exception {
		MainApp app = MainAppTest.loadMain();
		String name = MainAppTest.onFx(() -> {
			Const c = (Const) app.getViewManager().place(Const.class, 0, 0);
			Linechart chart = (Linechart) app.getViewManager().place(Linechart.class, 100, 0);
			chart.addDataItem("Const1");
			// The series entry stores the component name, and renaming the constant must rewrite
			// it.
			c.setName("Speed");
			return chart.dataList.get(0).getComponent();
		});
		assertEquals("Speed", name);
	}

	@Test
	void aPastedChartHasItsOwnSeriesAndSettings() throws Exception {
		MainApp app = MainAppTest.loadMain();
		List<Object> seen = MainAppTest.onFx(() -> {
			Linechart chart = (Linechart) app.getViewManager().place(Linechart.class, 100, 0);
			app.getViewManager().place(Const.class, 0, 0);
			chart.addDataItem("Const1");
			chart.setWidth(400.0);
			chart.setHighYAxis(50.0);
			app.getViewManager().select(chart, false);
			app.getViewManager().copy();
			app.getViewManager().paste();
			Linechart copy = (Linechart) app.getCapsule().getComponent("Linechart2");
			// Setting the copy's colour must leave the original's alone, which shows the copy
			// holds its own entries; the component name, width and high Y axis are carried over.
			copy.dataList.get(0).setColor(Color.RED);
			return List.of(chart.dataList.get(0).getColor().equals(Color.RED), copy.dataList.get(0).getComponent(),
					copy.getWidth(), copy.getHighYAxis());
		});
		assertEquals(List.of(false, "Const1", 400.0, 50.0), seen);
	}

	@Test
	void selectedSeriesAreAllDeleted() throws Exception {
		MainApp app = MainAppTest.loadMain();
		int left = MainAppTest.onFx(() -> {
			app.getViewManager().place(Const.class, 0, 0);
			app.getViewManager().place(Param.class, 0, 50);
			Linechart chart = (Linechart) app.getViewManager().place(Linechart.class, 100, 0);
			chart.addDataItem("Const1");
			chart.addDataItem("Param1");
			// The property pane is built and initialised directly on the chart and capsule rather
			// than opened from the editor; handleDel is called with a null event once all table
			// rows are selected.
			LinechartX pane = new LinechartX();
			pane.init(chart, app.getCapsule());
			TableView<?> table = (TableView<?>) pane.getControl().lookup(".table-view");
			table.getSelectionModel().selectAll();
			pane.handleDel(null);
			return chart.dataList.size();
		});
		assertEquals(0, left);
	}

	@Test
	void chartKeepsItsSeriesInTheProjectFile() throws Exception {
		MainApp app = MainAppTest.loadMain();
		File file = Files.createTempFile("chart", ".nms").toFile();
		Linechart reread = MainAppTest.onFx(() -> {
			app.getViewManager().place(Const.class, 0, 0);
			Linechart chart = (Linechart) app.getViewManager().place(Linechart.class, 100, 0);
			chart.addDataItem("Const1");
			chart.dataList.get(0).setColor(Color.web("#ff8000"));
			app.getFileManager().setCurrentProject(file.getPath());
			app.handleSave();
			// The chart is read from the first capsule of the reloaded project, not from the open
			// one.
			return (Linechart) app.getFileManager().loadProjectFromFile(file).capsuleList().get(0).getComponent("Linechart1");
		});
		assertEquals("Const1", reread.dataList.get(0).getComponent());
		assertEquals(Color.web("#ff8000"), reread.dataList.get(0).getColor());
	}
}
