package xmodel.project.design.comp;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * A design-time model component placed in a capsule.
 */
public abstract class Component {

	private final StringProperty name = new SimpleStringProperty("");

	@XmlAttribute(name = "name")
	public String getName() { return name.get(); }
	public void setName(String name) { this.name.set(name); }
	public StringProperty nameProperty() { return name; }
}
