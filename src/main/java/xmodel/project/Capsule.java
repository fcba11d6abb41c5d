package xmodel.project;

import common.BaseApp;

import java.util.List;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlTransient;

import xmodel.MainApp;
import xmodel.project.design.comp.Component;

/**
 * A named part of a project that holds components; the first capsule of a project is its main
 * one.
 */
public class Capsule {

	private final StringProperty name = new SimpleStringProperty("Untitled");
	private final ObservableList<Component> components = FXCollections.observableArrayList();
	private BaseApp mainApp;
	private boolean dirty = false;

	@XmlAttribute(name = "name")
	public String getName() { return name.get(); }
	public void setName(String name) { this.name.set(name); }
	public StringProperty nameProperty() { return name; }

	@XmlAnyElement(lax = true)
	public ObservableList<Component> getComponents() { return components; }

	/**
	 * The first component with exactly this name, or null.
	 */
	public Component getComponent(String name) {
		for (Component comp : components)
			if (comp.getName().equals(name))
				return comp;
		return null;
	}

	public void setMainApp(BaseApp mainApp) { this.mainApp = mainApp; }
	@XmlTransient
	public BaseApp getMainApp() { return mainApp; }

	public void setup(BaseApp mainApp) {
		setMainApp(mainApp);
		setup();
	}

	/**
	 * Ties the components read with this capsule to it and the app, which makes their tokens.
	 */
	public void setup() {
		name.addListener((obs, oldVal, newVal) -> setDirty());
		for (Component comp : components)
			comp.setup(mainApp, this);
	}

	private void setDirty() {
		dirty = true;
		if (mainApp != null)
			mainApp.setAppDirty(true);
	}

	public boolean isDirty() { return dirty; }
	public void clearDirty() { dirty = false; }

	public void beforeMarshall() {}
	public void afterMarshall() {}

	/**
	 * Drops this capsule's chips that stand for the deleted capsule.
	 */
	public void removeChip(Capsule deleted, MainApp mainApp) {}

	public void addToCanvas(MainApp mainApp) {
		for (Component comp : components)
			mainApp.getCanvasManager().add(comp.getToken());
	}

	public void cleancomp() {}

	/**
	 * Gives the n-th input component (of the palette's input set) the n-th input colour; the
	 * inputs past the last colour keep their own.
	 */
	public void reColor(List<String> colors) {
		int n = 0;
		for (Component comp : components)
			if (comp.getToken() != null && comp.getClass().getPackageName().endsWith(".input.design"))
				comp.getToken().setStyle(n < colors.size() ? "-fx-background-color: #" + colors.get(n++).substring(2) : "");
	}

	public void synchSliders() {}

	@Override
	public String toString() { return getName(); }
}
