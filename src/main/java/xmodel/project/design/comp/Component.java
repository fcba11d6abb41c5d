package xmodel.project.design.comp;

import common.BaseApp;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.Node;
import javafx.scene.control.Label;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlTransient;

import xmodel.MainApp;
import xmodel.project.Capsule;
import xmodel.project.design.property.CodeX;
import xmodel.project.design.property.PropManager;
import xmodel.project.design.property.PropX;
import xmodel.project.design.view.Token;
import xmodel.project.rt.comp.RtComponent;
import xmodel.project.rt.property.SquibBank;
import xmodel.runtime.code.RCapsule;
import xmodel.util.symres.IdentityManager;

/**
 * A design-time model component placed in a capsule. init places a new one on the canvas, setup
 * re-attaches one read from a project file; both make its token. build turns it into its runtime
 * form.
 */
@XmlTransient
public abstract class Component implements Cloneable {

	/**
	 * Simple components show their value in the token, compound ones a pane of their own.
	 */
	public enum CompType { Simple, Compound }

	/**
	 * Struct components hold no value of their own, so nothing plots or reads them.
	 */
	public enum Mode { Normal, Struct }

	/**
	 * Where an agent's code runs: in its vector's capsule, or in an actor chip.
	 */
	public enum ActorMode { Internal, Chip }

	private final StringProperty name = new SimpleStringProperty("");
	private final StringProperty description = new SimpleStringProperty("");
	private double xPos;
	private double yPos;

	protected BaseApp mainApp;
	protected Capsule parent;
	protected Token token;
	protected PropManager propManager;

	/**
	 * The component's own properties by name, in the order the property pane shows them.
	 */
	protected final LinkedHashMap<String, PropX<?>> properties = new LinkedHashMap<>();

	/**
	 * The icon of a component type: its picture beside the class when there is one, else its name.
	 */
	public static Node loadIcon(Class<?> cls, String name) {
		java.net.URL url = cls.getResource("../resources/" + name + ".png");
		if (url != null)
			return new javafx.scene.image.ImageView(url.toExternalForm());
		return new Label(name);
	}

	public void init(BaseApp app, Capsule parent, String name, double xPos, double yPos) {
		setName(name);
		this.xPos = xPos;
		this.yPos = yPos;
		attach(app, parent);
	}

	public void setup(BaseApp app, Capsule parent) {
		attach(app, parent);
	}

	/**
	 * What init and setup share; a subclass that extends both is attached once either way.
	 */
	private void attach(BaseApp app, Capsule parent) {
		this.mainApp = app;
		this.parent = parent;
		if (app instanceof MainApp)
			propManager = ((MainApp)app).getPropManager();
		token = new Token(this, xPos, yPos);
		name.addListener((obs, oldVal, newVal) -> setDirty());
		description.addListener((obs, oldVal, newVal) -> setDirty());
	}

	@XmlAttribute(name = "name")
	public String getName() { return name.get(); }
	public void setName(String name) { this.name.set(name); }
	public StringProperty nameProperty() { return name; }

	@XmlAttribute(name = "description")
	public String getDescription() { return description.get(); }
	public void setDescription(String description) { this.description.set(description); }
	public StringProperty descriptionProperty() { return description; }

	@XmlAttribute(name = "x")
	public double getX() { return token != null ? token.getLayoutX() : xPos; }
	public void setX(double x) { xPos = x; }

	@XmlAttribute(name = "y")
	public double getY() { return token != null ? token.getLayoutY() : yPos; }
	public void setY(double y) { yPos = y; }

	public Capsule getParent() { return parent; }
	public Token getToken() { return token; }
	public BaseApp getMainApp() { return mainApp; }

	public PropX<?> getProperty(String name) { return properties.get(name); }
	public LinkedHashMap<String, PropX<?>> getProperties() { return properties; }

	public abstract CompType getCompType();

	public Mode getMode() { return getCompType() == CompType.Compound ? Mode.Struct : Mode.Normal; }

	/**
	 * The type of the value the component provides.
	 */
	public String getReturnType() { return "Double"; }

	public Integer getSeqNo() { return 0; }

	public String getMoniker() { return getName(); }

	/**
	 * Marks the project changed; with automatic arrows, the capsule's arrows follow the change.
	 */
	public void setDirty() {
		if (mainApp != null)
			mainApp.setAppDirty(true);
		if (mainApp != null && parent != null && mainApp.getArrowProto() == MainApp.ArrowProto.Auto)
			IdentityManager.pingMyArrows(parent);
	}

	/**
	 * Shows the component's own properties under its type, name and description.
	 */
	public void showPropertyPane() {
		propManager.display(this, getClass().getSimpleName(), token, properties.values().toArray(new PropX<?>[0]));
	}

	public abstract RtComponent build(RCapsule p, SquibBank.SquibBankAcct eq, SquibBank.SquibBankAcct oldEq);

	/**
	 * Ties the runtime form to this component and its runtime capsule.
	 */
	protected RtComponent join(RtComponent rt) {
		rt.join(this);
		return rt;
	}

	/**
	 * Heights at which arrows leave and enter the token.
	 */
	public double sweetY() { return token.getHeight() / 2; }
	public double sweetYIn() { return token.getHeight() / 2; }

	@Override
	public abstract Component clone();

	/**
	 * Renames the references to other components after a paste; the map goes from old to new
	 * names.
	 */
	public void reTool(HashMap<String, String> map) {
		for (PropX<?> prop : properties.values())
			if (prop instanceof CodeX && ((CodeX) prop).getValue() != null)
				((CodeX) prop).setValue(NAME.matcher(((CodeX) prop).getValue())
						.replaceAll(m -> Matcher.quoteReplacement(map.getOrDefault(m.group(), m.group()))));
	}

	private static final Pattern NAME = Pattern.compile("[A-Za-z_][A-Za-z_0-9]*");

	protected abstract void duplicate(Component component);

	@Override
	public String toString() { return getName(); }
}
