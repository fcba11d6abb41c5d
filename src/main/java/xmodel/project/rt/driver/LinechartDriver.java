/*
 * Buffers line-chart samples during a run and pushes them into a JavaFX line chart. build must run
 * first to create the series and point buffers, and reset(Clock) must then supply the clock before
 * show is called. show stores one point per series at the current time. dump simplifies each
 * buffer with Douglas-Peucker and appends the result to its series; in continuous mode that dump
 * is posted through the RunManager on interval ticks. clickHandler keeps each data entry's enabled
 * flag and the compare box in step with which series are visible.
 */
package xmodel.project.rt.driver;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.impl.CoordinateArraySequence;
import com.vividsolutions.jts.simplify.DouglasPeuckerSimplifier;

import common.BaseApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.scene.Node;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;

import xmodel.runtime.Clock;
import xmodel.runtime.RunManager;
import xmodel.util.Adapters;
import xmodel.util.MLineChart;
import xmodel.util.Tools;

import xplugin.comp.display.design.Linechart;

public class LinechartDriver implements Driver {

	public final static String chartColors[] = { "blue", "red", "green", "magenta", "orange", "cyan", "black" };

	private MLineChart<Number, Number> chart;
	private BaseApp mainApp;
	private List<Linechart.LinechartData> dataParmVector;
	/**
	 * The parameter that owns each series, parallel to series.
	 */
	private List<Linechart.LinechartData> seriesParms;
	/**
	 * series and datapoints are parallel arrays with one slot per value, where a parameter of
	 * dimension n takes n slots; datapoints holds points not yet dumped.
	 */
	private XYChart.Series<Number, Number>[] series;
	private NumberAxis xAxis;
	private NumberAxis yAxis;
	private Clock currentTime;
	private RunManager runManager;

	private ArrayList<Coordinate> datapoints[];

	private final BooleanProperty contDisplayProperty;
	private final IntegerProperty displayIntervalProperty;
	private final int seqNo;
	private final StackPane spane;
	private final BorderPane bpane;

	private GeometryFactory gf = new GeometryFactory();
	/**
	 * This default is replaced by the tolerance passed to the constructor.
	 */
	private DoubleProperty toleranceProperty = new SimpleDoubleProperty(0.01);

	private CheckBox compareCheckbox = null;
	private HBox compareBox;
	/**
	 * Index of the series kept by restoreSelected; null until one series is alone visible or
	 * setSelected is called.
	 */
	private Integer compareIdx = null;
	private ObjectProperty<Linechart.YAxisMode> yAxisModeProperty;
	private DoubleProperty yAxisLowProperty;
	private DoubleProperty yAxisHighProperty;
	
	/**
	 * While the compare checkbox is ticked, visibility changes are not synced. A parameter is
	 * enabled while any of its series is visible. The compare box is enabled only when exactly one
	 * series is visible; for example, with three series and only index 2 shown, compareIdx
	 * becomes 2.
	 */
	public Runnable clickHandler = () -> {
		if (series == null || compareCheckbox == null)
			return;
		if (compareCheckbox.isSelected()) {
			return;
		}
		int idx = 0, count = 0;
		for (Linechart.LinechartData dataParm : dataParmVector)
			dataParm.setEnabled(false);
		for (XYChart.Series<Number, Number> serie : series) {
			if (serie.getNode().isVisible()) {
				seriesParms.get(idx).setEnabled(true);
				compareIdx = idx;
				count++;
			}
			idx++;
		}
		compareBox.setDisable(count != 1);
	};

	public LinechartDriver(BaseApp mainApp, BorderPane bpane, StackPane spane, int seqNo, BooleanProperty contDisplayProperty, IntegerProperty displayIntervalProperty, DoubleProperty toleranceProperty, BooleanProperty compareProperty, ObjectProperty<Linechart.YAxisMode> yAxisModeProperty, DoubleProperty yAxisLowProperty, DoubleProperty yAxisHighProperty) {
		this.mainApp = mainApp;
		this.spane = spane;
		this.bpane = bpane;
		// The border pane's top must be an HBox or the cast fails. If it has no children,
		// compareCheckbox stays null and clickHandler does nothing.
		compareBox = (HBox) bpane.getTop();
		if (compareBox != null && compareBox.getChildren().size() > 0) {
			compareCheckbox = (CheckBox) compareBox.getChildren().get(0);
		}
		this.contDisplayProperty = contDisplayProperty;
		this.displayIntervalProperty = displayIntervalProperty;
		this.seqNo = seqNo;
		this.toleranceProperty = toleranceProperty;
		this.yAxisModeProperty = yAxisModeProperty;
		this.yAxisLowProperty = yAxisLowProperty;
		this.yAxisHighProperty = yAxisHighProperty;
		xAxis = new NumberAxis();
		yAxis = new NumberAxis();
		chart = new MLineChart<Number, Number>(xAxis, yAxis);

		xAxis.setAnimated(false);
		xAxis.setAutoRanging(true);
		xAxis.setTickMarkVisible(true);

		yAxis.setAnimated(false);

		chart.setCreateSymbols(false);
		chart.setAnimated(false);

		// The chart runs clickHandler on clicks, so enabled flags follow the legend toggling.
		chart.setClickHandler(clickHandler);
	}

	@SuppressWarnings("unchecked")
	public void build(List<Linechart.LinechartData> parms) {

		Adapters.ColorAdapter colorAdapter = new Adapters.ColorAdapter();

		// extract legends
		ArrayList<String[]> legends = buildLegends(parms);
		
		this.dataParmVector = parms;
		seriesParms = new ArrayList<>();
		int numValues = 0;
		ArrayList<String> labels = new ArrayList<>();
		Iterator<String[]> iterator = legends.iterator();
		for (Linechart.LinechartData dataParm : parms) {
			int dim;
			try {
				dim = dataParm.getDimension();
			}
			catch (Exception e) {
				// A dimension that cannot be read counts as a scalar.
				dim = 1;
			}
			// extract labels from one entry
			String[] legend = iterator.hasNext() ? iterator.next() : null;
			// Series count is the sum of dimensions; for example, dimensions 1 and 3 give 4
			// series. A scalar is labelled by its first legend token or its component name, and a
			// vector by legend[i] or a label such as "pos[2]".
			numValues += dim;
			for (int i = 0; i < dim; i++)
				seriesParms.add(dataParm);
			String name = dataParm.getComponent();
			if (dim == 1) {
				if (legend != null && legend.length != 0) {
					labels.add(legend[0]);
				}
				else {
					labels.add(name);
				}
			}
			else {
				for (int i = 0; i < dim; i++) {
					if (legend != null && legend.length >= i + 1) {
						labels.add(legend[i]);
					}
					else {
						labels.add(String.format("%s[%d]", name, i));
					}
				}
			}
		}
		series = new XYChart.Series[numValues];
		datapoints = new ArrayList[numValues];
		// Rebuilds every series and its empty buffer. The colour comes from the parameter that owns
		// the series; when styling fails, the exception is swallowed and the default style stays.
		new Tools.Synch(() -> {
			chart.getData().clear();
			for (int i = 0; i < series.length; i++) {
				datapoints[i] = new ArrayList<Coordinate>();
				series[i] = new XYChart.Series<Number, Number>();
				series[i].setName(labels.get(i));
				chart.getData().add(series[i]);
				try {
					series[i].getNode()
							.setStyle(String.format("-fx-stroke: %s; -fx-stroke-width: 2px", colorAdapter.marshal(seriesParms.get(i).getColor())));
				}
				catch (Exception e) {

				}
			}
		}).schedule();

		int idx = 0;
		// Legend swatches are coloured in lookup order, one series per entry, each in its
		// parameter's colour, and failures are ignored.
		for (Node node : chart.lookupAll("Label.chart-legend-item")) {
			Label label = (Label) node;
			try {
				label.getGraphic().setStyle("-fx-background-color: " + colorAdapter.marshal(seriesParms.get(idx++).getColor()) + ", white");
			}
			catch (Exception e) {

			}
		}

		chart.initChart();
	}

	/**
	 * Splits each legend on commas and spaces, giving an empty array for a null legend. The list
	 * of parameters must not be empty. If the last parameter's dimension exceeds the number of
	 * parameters, its legend is rewritten: with 2 parameters, a last legend "a v" and dimension 4,
	 * it becomes a, v[0], v[1], v[2], v[3]. A last legend with no tokens makes the index -1 access fail.
	 */
	private ArrayList<String[]> buildLegends(List<Linechart.LinechartData> parms) {
		ArrayList<String[]> legends = new ArrayList<>();
		for (Linechart.LinechartData data : parms) {
			ArrayList<String> strings = new ArrayList<>();
			if (data.getLegend() == null) {
				// no legends
				legends.add(new String[0]);
				continue;
			}
			// separate legends by commas and/or spaces
			StringTokenizer tokenizer = new StringTokenizer(data.getLegend(), ", ");
			while (tokenizer.hasMoreElements()) {
				strings.add(tokenizer.nextToken());
			}
			legends.add(strings.toArray(new String[0]));
		}
		// process vector derived from last parameter
		// adjust legends size
		int size = parms.size();
		if (size < parms.get(size - 1).getDimension()) {
			// vector or matrix component: modify legends
			String[] lastLegends = legends.remove(size - 1);
			// append [i] to last legend of previous vector or matrix parameter
			String prefix = lastLegends[lastLegends.length - 1];
			ArrayList<String> list = new ArrayList<>();
			list.addAll(Arrays.asList(lastLegends));
			String pref = list.remove(list.size() - 1);
			pref += "[0]";
			list.add(pref);
			for (int i = 1; i < parms.get(size - 1).getDimension(); i++) {
				pref = prefix + "[" + i + "]";
				list.add(pref);
			}
			legends.add(list.toArray(new String[0]));
		}
		return legends;
	}

	/**
	 * Reuses the clock from the last reset(Clock), which is null before the first such call.
	 */
	public void reset() {
		reset(currentTime);
	}

	/**
	 * Clears both shown and buffered points. The y axis auto-ranges only in Auto mode, Manual
	 * applies the stored bounds, and any other mode keeps the current bounds with auto-ranging
	 * off.
	 */
	public void reset(Clock currentTime) {
		
		this.currentTime = currentTime;
		for (int i = 0; i < series.length; i++) {

			series[i].getData().clear();
			datapoints[i].clear();
		}
		yAxis.setAutoRanging(yAxisModeProperty.get() == Linechart.YAxisMode.Auto);
		if (yAxisModeProperty.get() == Linechart.YAxisMode.Manual) {
			yAxis.setLowerBound(yAxisLowProperty.get());
			yAxis.setUpperBound(yAxisHighProperty.get());
		}
	}

	/**
	 * add new data point to the graph with y values and x is set to the current time
	 * this method saves data points in ArrayList which are dumped to the chart by a posted view task
	 * @param ys - array of y values to be shown for various parameters (graphs)
	 */
	public void show(Number[] ys) {

		// While the clock is resetting, points are placed at x = 0.
		double x = currentTime.isResetting() ? 0 : currentTime.current().doubleValue();

		for (int i = 0; i < series.length; i++) {
			// Extra values are ignored, series without a value get no point, and a null entry is
			// replaced by 0 in the caller's own array.
			if (i < ys.length) {
				if (ys[i] == null)
					ys[i] = 0;
				datapoints[i].add(new Coordinate(x, ys[i].doubleValue()));
			}
		}
		if (contDisplayProperty.get()) {
			// With an interval of 10, dumps are posted at times 10, 20 and so on; an interval of 0
			// throws an ArithmeticException.
			if (currentTime.current().intValue() % displayIntervalProperty.get() == 0) {
				if (runManager != null)
					runManager.postViewTask(()-> dump());
			}
		}
	}

	/**
	 * processes array data points by reducing them with the Douglas-Peucker method and dumping results to the series
	 */
	@Override
	public void dump() {
		
		if (series == null)
			return;
		
		for (int i = 0; i < series.length; i++) {
			List<Coordinate> coordinates;
			// A single point is passed through unchanged because a JTS LineString cannot hold
			// exactly one point.
			if (datapoints[i].size() == 1)
				coordinates = datapoints[i];
			else {
				LineString line = new LineString(new CoordinateArraySequence(datapoints[i].toArray(new Coordinate[] {})), gf);
				Geometry simple = DouglasPeuckerSimplifier.simplify(line, toleranceProperty.get());
				Coordinate[] array = simple.getCoordinates();
				coordinates = Arrays.asList(array);
			}
			for (Coordinate coord : coordinates) {
				series[i].getData().add(new XYChart.Data<Number, Number>(coord.x, coord.y));
			}
			// Emptying the buffer keeps the next dump from appending the same points again.
			datapoints[i].clear();
		}
	}

	public MLineChart<Number, Number> getChart() {
		return chart;
	}

	public void clear() {
		chart.getData().clear();
	}

	@Override
	public void setRunManager(RunManager runManager) {
		// Registering with the manager makes this driver part of its driver list.
		this.runManager = runManager;
		if (runManager != null)
			runManager.addDriver(this);
	}

	@Override
	public RunManager getRunManager() {
		return runManager;
	}

	@Override
	public Region getNode() {
		// Places the chart in the stack pane and returns the enclosing border pane, whose top
		// holds the compare box.
		spane.getChildren().add(chart);
		return bpane;
	}

	public Clock getClock() {
		return currentTime;
	}

	public CheckBox getCompareCheckbox() {
		return compareCheckbox;
	}

	/**
	 * Shows every series, then reruns clickHandler so the enabled flags and the compare box match.
	 */
	public void restoreAll() {
		for (int idx = 0; idx < series.length; idx++) {
			chart.setVisible(series[idx], true);
		}
		clickHandler.run();
	}

	public void setSelected(int idx) {
		compareIdx = idx;
		restoreSelected();
	}

	/**
	 * Hides every series except compareIdx, and does nothing when compareIdx is null.
	 */
	public void restoreSelected() {
		if (compareIdx == null)
			return;
		for (int idx = 0; idx < series.length; idx++) {
			if (idx != compareIdx) {
				chart.setVisible(series[idx], false);
			}
		}
		clickHandler.run();
	}

	/**
	 * Matches by series label, so every series with that label is toggled.
	 */
	public void disable(String paramName, boolean disabled) {
		for (int idx = 0; idx < series.length; idx++) {
			if (series[idx].getName().equals(paramName)) {
				chart.setVisible(series[idx], !disabled);
			}
		}
		clickHandler.run();
	}

	public HBox getCompareBox() {
		return compareBox;
	}

	public Integer getCompareIdx() {
		return compareIdx;
	}

	@Override
	public Integer getSeqNo() {
		return seqNo;
	}

}
