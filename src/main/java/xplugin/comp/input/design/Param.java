/*
 * Holds a slider parameter's value, range, step and number of decimals as number fields. Each is
 * stored in the property map and set to mark the component dirty when edited. Both init and setup
 * end in the private init, which ties the token's slider and text field to these fields through a
 * SliderPaneX. build and clone produce the runtime and copied forms.
 */
package xplugin.comp.input.design;

import common.BaseApp;

import java.util.List;

import javafx.scene.control.Slider;
import javafx.scene.control.TextField;
import javafx.scene.layout.VBox;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

import xmodel.project.Capsule;
import xmodel.project.design.comp.Component;
import xmodel.project.rt.comp.RtComponent;
import xmodel.project.rt.property.SquibBank;
import xmodel.runtime.code.RCapsule;
import xmodel.util.NumberField;

import xplugin.comp.input.rt.vp.RtParam;
import xplugin.property.design.DoubleX;
import xplugin.property.design.IntegerX;
import xplugin.property.design.SliderPaneX;

/**
 * A parameter: a value set on the slider of its token, within its range and to its precision.
 * The model reads the slider's value, also while it runs.
 */
@XmlRootElement(name = "Param")
public class Param extends Component {

	/**
	 * With these defaults the value is 0 on a range of 0 to 10, moves by 1 per step and shows 2
	 * decimals.
	 */
	private final DoubleX value = new DoubleX("Value", 0.0);
	private final DoubleX min = new DoubleX("Min", 0.0);
	private final DoubleX max = new DoubleX("Max", 10.0);
	private final DoubleX blockIncrement = new DoubleX("Step", 1.0);
	private final IntegerX prec = new IntegerX("Decimals", 2);

	public Param() {
		properties.put("Value", value);
		properties.put("Min", min);
		properties.put("Max", max);
		properties.put("Step", blockIncrement);
		properties.put("Decimals", prec);
		for (NumberField field : List.of(value.getValueField(), min.getValueField(), max.getValueField(),
				blockIncrement.getValueField(), prec.getValueField()))
			field.valueProperty().addListener((obs, oldVal, newVal) -> setDirty());
	}

	@Override
	public void init(BaseApp app, Capsule parent, String name, double xPos, double yPos) {
		super.init(app, parent, name, xPos, yPos);
		init();
	}

	@Override
	public void setup(BaseApp app, Capsule parent) {
		super.setup(app, parent);
		init();
	}

	/**
	 * The token's slider and text field edit the value.
	 */
	private void init() {
		// The token's node must be a VBox holding the slider first and the text field second.
		VBox pane = (VBox) token.getNode();
		new SliderPaneX((Slider) pane.getChildren().get(0), (TextField) pane.getChildren().get(1),
				prec, min, max, value, blockIncrement, this, mainApp);
	}

	@Override
	public CompType getCompType() { return CompType.Simple; }

	@XmlAttribute(name = "value")
	public Double getValue() { return value.getVal(); }
	public void setValue(Double val) { value.setValue(val); }

	@XmlAttribute(name = "min")
	public Double getMin() { return min.getVal(); }
	public void setMin(Double val) { min.setValue(val); }

	@XmlAttribute(name = "max")
	public Double getMax() { return max.getVal(); }
	public void setMax(Double val) { max.setValue(val); }

	@XmlAttribute(name = "blockIncrement")
	public Double getBlockIncrement() { return blockIncrement.getVal(); }
	public void setBlockIncrement(Double val) { blockIncrement.setValue(val); }

	@XmlAttribute(name = "prec")
	public Integer getPrec() { return prec.getVal(); }
	public void setPrec(Integer val) { prec.setValue(val); }

	@Override
	public RtComponent build(RCapsule p, SquibBank.SquibBankAcct eq, SquibBank.SquibBankAcct oldEq) {
		// The runtime parameter gets the value field's property itself rather than its current
		// number, so it can follow slider moves while the model runs.
		return join(new RtParam(value.getValueField().valueProperty()));
	}

	@Override
	public Param clone() {
		Param copy = new Param();
		copy.duplicate(this);
		return copy;
	}

	@Override
	protected void duplicate(Component component) {
		// duplicate sets min, max, step and decimals before the value, through the setters, so the
		// copy is marked dirty.
		Param source = (Param) component;
		setName(source.getName());
		setDescription(source.getDescription());
		setMin(source.getMin());
		setMax(source.getMax());
		setBlockIncrement(source.getBlockIncrement());
		setPrec(source.getPrec());
		setValue(source.getValue());
	}
}
