package xplugin.comp.display.rt.vp;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;

import javafx.beans.property.BooleanProperty;
import javafx.event.ActionEvent;

import xmodel.project.rt.comp.RtComponent;
import xmodel.project.rt.comp.RtValueProvider;
import xmodel.project.rt.driver.LinechartDriver;
import xmodel.project.rt.frame.Actor;
import xmodel.project.rt.frame.RtUnit;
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
	private final boolean compDisplay;
	private final BooleanProperty contEnabled;

	public RtLinechart(List<Linechart.LinechartData> dataList, LinechartDriver driver, boolean compDisplay, BooleanProperty contEnabled) {
		this.dataList = dataList;
		this.driver = driver;
		this.compDisplay = compDisplay;
		this.contEnabled = contEnabled;
		if (!dataList.isEmpty())
			driver.build(dataList);
	}

	public LinechartDriver getDriver() { return driver; }

	@Override
	public void reset(Clock clock) {
		if (dataList.isEmpty())
			return;
		driver.reset(clock);
		driver.show(values());
	}

	@Override
	public void step(Clock.Epoch epoch) {
		if (epoch == Clock.Epoch.K0 && !dataList.isEmpty())
			driver.show(values());
	}

	public void handleClear(ActionEvent event) {
		if (!dataList.isEmpty())
			driver.reset();
	}

	/**
	 * The series' values in order; a component with no value gives nulls, which show as 0.
	 */
	private Number[] values() {
		RCapsule capsule = eloi.getMainApp().getBuildManager().currentCapsule();
		ArrayList<Number> res = new ArrayList<>();
		for (Linechart.LinechartData data : dataList) {
			int dim = data.getDimension() == null ? 1 : data.getDimension();
			Object value = null;
			RtComponent rt = capsule == null ? null : capsule.getRtComponent(data.getComponent());
			RtValueProvider vp = rt instanceof RtUnit ? ((RtUnit) rt).getMain() : rt instanceof RtValueProvider ? (RtValueProvider) rt : null;
			if (vp != null && vp.getConverter() instanceof Supplier)
				value = ((Supplier<?>) vp.getConverter()).get();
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
