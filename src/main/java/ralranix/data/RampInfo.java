/*
 * Holds the RAMP window's name, size and project id, whether saved settings load, and the CSV
 * choices, read and written by JAXB as attributes, with each CSV spec as a repeated csvSpec
 * element. Seed, RNG restart, sampling interval and CSV folder live in JavaFX properties so that
 * controls can bind to them, while JAXB reaches them through the plain getters and setters.
 */
package ralranix.data;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * The RAMP and CSV settings that are saved inside a project.
 */
public class RampInfo {

	/**
	 * One component whose values may be written to CSV, and whether it is chosen.
	 */
	public static class CSVSpec {
		private String comp;
		private boolean selected;

		/**
		 * JAXB needs this no-argument constructor to build a spec before filling it from its
		 * attributes.
		 */
		public CSVSpec() {}

		@XmlAttribute(name = "comp")
		public String getComp() { return comp; }
		public void setComp(String comp) { this.comp = comp; }

		@XmlAttribute(name = "selected")
		public boolean isSelected() { return selected; }
		public void setSelected(boolean selected) { this.selected = selected; }
	}

	@XmlAttribute public String projectName;
	/**
	 * Width and height stay null until the configuration window saves them; until then that window
	 * shows 800 by 600.
	 */
	@XmlAttribute public Double width;
	@XmlAttribute public Double height;
	@XmlAttribute public String projectID;
	@XmlAttribute public boolean okToLoadSettings = true;

	@XmlElement(name = "csvSpec")
	public List<CSVSpec> csvSpecs = new ArrayList<>();

	private final StringProperty seed = new SimpleStringProperty("");
	private final BooleanProperty restartRNG = new SimpleBooleanProperty(false);
	/**
	 * One means every row is written; the CSV window keeps this at one or more.
	 */
	private final IntegerProperty samplingInterval = new SimpleIntegerProperty(1);
	private final StringProperty csvDir = new SimpleStringProperty("");

	@XmlAttribute(name = "seed")
	public String getSeed() { return seed.get(); }
	public void setSeed(String s) { seed.set(s); }
	public StringProperty seedProperty() { return seed; }

	@XmlAttribute(name = "restartRNG")
	public Boolean isRestartRNG() { return restartRNG.get(); }
	public void setRestartRNG(Boolean b) { restartRNG.set(b); }
	public BooleanProperty restartRNGProperty() { return restartRNG; }

	@XmlAttribute(name = "samplingInterval")
	public int getSamplingInterval() { return samplingInterval.get(); }
	public void setSamplingInterval(int i) { samplingInterval.set(i); }
	public IntegerProperty samplingIntervalProperty() { return samplingInterval; }

	@XmlAttribute(name = "csvDir")
	public String getCsvDir() { return csvDir.get(); }
	public void setCsvDir(String dir) { csvDir.set(dir); }
	public StringProperty csvDirProperty() { return csvDir; }
}
