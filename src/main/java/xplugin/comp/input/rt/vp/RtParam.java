package xplugin.comp.input.rt.vp;

import java.util.function.Supplier;

import javafx.beans.property.DoubleProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.WeakChangeListener;

import xmodel.project.rt.comp.RtValueProvider;
import xmodel.project.rt.frame.Actor;
import xmodel.project.rt.property.SquibBank;
import xmodel.runtime.Clock;

/**
 * A running parameter: its value follows the parameter's slider, also while the model runs. A
 * reset starts it from the slider, or from the start value that a caller set.
 */
public class RtParam extends RtValueProvider implements Supplier<Object>, Actor {

	private final DoubleProperty source;
	private Number startValue = null;
	private Number value;
	private final ChangeListener<Number> follower = (obs, oldVal, newVal) -> value = newVal;

	public RtParam(DoubleProperty source) {
		this.source = source;
		value = source.get();
		source.addListener(new WeakChangeListener<>(follower));
	}

	@Override
	public Object get() { return value; }

	public void setStartValue(Number startValue) {
		this.startValue = startValue;
		value = startValue;
	}

	@Override
	public void reset(Clock clock) {
		value = startValue != null ? startValue : source.get();
	}

	@Override
	public Object getConverter() {
		return this;
	}

	@Override
	public void instantiate(SquibBank.SquibBankItems items) {}

	@Override
	public String getType() { return "RtParam"; }
}
