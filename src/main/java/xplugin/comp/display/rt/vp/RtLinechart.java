package xplugin.comp.display.rt.vp;

import java.io.PrintWriter;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.event.ActionEvent;

import xmodel.project.rt.comp.RtComponent;
import xmodel.project.rt.driver.LinechartDriver;
import xmodel.project.rt.frame.Actor;
import xmodel.runtime.Clock;
import xmodel.runtime.code.RCapsule;

import xplugin.comp.display.design.Linechart;

/**
 * The running line chart: at reset and after each step it reads the values of its series'
 * components in the running capsule and hands them to its driver, one number per dimension.
 */
public class RtLinechart extends RtComponent implements Actor {

	private final List<Linechart.LinechartData> dataList;
	private final LinechartDriver driver;
	private Clock clock = null;
	/**
	 * What the chart was given: the time, then the series' values, one row per reset or step.
	 */
	private final List<Number[]> rows = new ArrayList<>();

	public RtLinechart(List<Linechart.LinechartData> dataList, LinechartDriver driver, boolean compDisplay, BooleanProperty contEnabled) {
		this.dataList = dataList;
		this.driver = driver;
		if (!dataList.isEmpty())
			driver.build(dataList);
	}

	public LinechartDriver getDriver() { return driver; }

	@Override
	public void reset(Clock clock) {
		if (dataList.isEmpty())
			return;
		this.clock = clock;
		rows.clear();
		driver.reset(clock);
		show(0.0);
	}

	private void show(double time) {
		Number[] values = values();
		Number[] row = new Number[values.length + 1];
		row[0] = time;
		System.arraycopy(values, 0, row, 1, values.length);
		rows.add(row);
		driver.show(values);
	}

	@Override
	public void step(Clock.Epoch epoch) {
		if (epoch == Clock.Epoch.K0 && !dataList.isEmpty())
			show(clock.getTime());
	}

	public void handleClear(ActionEvent event) {
		rows.clear();
		if (!dataList.isEmpty())
			driver.reset();
	}

	/**
	 * Writes the rows the chart was given, every interval-th of them, under a header of the time
	 * and the series' names.
	 */
	public void writeCSV(PrintWriter out, int interval) {
		StringBuilder header = new StringBuilder("time");
		for (Linechart.LinechartData data : dataList) {
			int dim = data.getDimension() == null ? 1 : data.getDimension();
			for (int i = 0; i < dim; i++)
				header.append(',').append(dim == 1 ? data.getComponent() : data.getComponent() + "[" + i + "]");
		}
		out.println(header);
		for (int r = 0; r < rows.size(); r += Math.max(1, interval)) {
			StringBuilder line = new StringBuilder();
			for (Number value : rows.get(r))
				line.append(line.length() == 0 ? "" : ",").append(value == null ? 0 : value);
			out.println(line);
		}
	}

	/**
	 * The series' values in order; a component with no value gives nulls, which show as 0.
	 */
	private Number[] values() {
		RCapsule capsule = eloi.getMainApp().getBuildManager().currentCapsule();
		ArrayList<Number> res = new ArrayList<>();
		for (Linechart.LinechartData data : dataList) {
			int dim = data.getDimension() == null ? 1 : data.getDimension();
			Object value = capsule == null ? null : capsule.valueOf(data.getComponent());
			for (int i = 0; i < dim; i++)
				res.add(element(value, i));
		}
		return res.toArray(new Number[0]);
	}

	private static Number element(Object value, int i) {
		if (value instanceof Collection)
			value = ((Collection<?>) value).toArray();
		if (value != null && value.getClass().isArray())
			value = i < Array.getLength(value) ? Array.get(value, i) : null;
		else if (i > 0)
			value = null;
		if (value instanceof Boolean)
			return (Boolean) value ? 1 : 0;
		return value instanceof Number ? (Number) value : null;
	}

	@Override
	public String getType() { return "RtLinechart"; }
}
