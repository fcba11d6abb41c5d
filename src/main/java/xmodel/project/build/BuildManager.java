package xmodel.project.build;

import common.BaseApp;

import java.util.HashMap;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.HBox;

import xmodel.project.Capsule;
import xmodel.project.design.comp.CSVable;
import xmodel.project.design.comp.Opsable;
import xmodel.project.design.comp.Component;
import xmodel.project.rt.comp.RtComponent;
import xmodel.project.rt.property.SquibBank;
import xmodel.runtime.code.RCapsule;

import ralranix.data.RampInfo;
import ralranix.util.RampHost;

/**
 * Turns the designed capsules into runtime capsules and reports build errors in the build area.
 */
public class BuildManager {

	public static boolean rampBuildFlag = false;
	/**
	 * Set while a build runs, with the reset that starts its run.
	 */
	public static boolean buildingFlag = false;
	public static boolean cloneFlag = false;
	public static final BooleanProperty fullRebuildFlag = new SimpleBooleanProperty(false);

	private final BaseApp mainApp;
	private final TextArea buildArea;
	private final HBox runBox;
	private final CheckBox fullRebuildBox;
	private final BooleanProperty success = new SimpleBooleanProperty(false);
	private final ObjectProperty<RCapsule> currentCapsule = new SimpleObjectProperty<>(null);
	public final IntegerProperty opsTot = new SimpleIntegerProperty(0);
	private boolean nextFull = false;
	private final HashMap<Capsule, SquibBank.SquibBankAcct> accounts = new HashMap<>();

	public BuildManager(BaseApp mainApp, TextArea buildArea, HBox runBox, ToggleButton runBut, Button stepBut,
			Button resetBut, Button buildBut, Button clearBut, Label buildLab, CheckBox fullRebuildBox) {
		this.mainApp = mainApp;
		this.buildArea = buildArea;
		this.runBox = runBox;
		this.fullRebuildBox = fullRebuildBox;
		fullRebuildFlag.bind(fullRebuildBox.selectedProperty());
		runBox.disableProperty().bind(success.not());
	}

	public BooleanProperty successProp() { return success; }

	public ObjectProperty<RCapsule> getCurrentCapsuleProperty() { return currentCapsule; }

	public RCapsule currentCapsule() { return currentCapsule.get(); }

	/**
	 * Builds the capsule and makes it the one that runs; the build label turns to its built state.
	 */
	public void buildAll(Capsule capsule) {
		if (mainApp.getRunManager() != null)
			mainApp.getRunManager().clearDrivers();
		buildingFlag = true;
		RCapsule built = buildOne(capsule);
		currentCapsule.set(built);
		success.set(built != null);
		nextFull = fullRebuildBox.isSelected();
		if (built != null) {
			opsTot.set((int) built.getRtComponents().values().stream().filter(rt -> rt instanceof Opsable).count());
			mainApp.setAppDirty(false);
			// a new build starts its run from time 0
			if (mainApp.getRunManager() != null)
				mainApp.getRunManager().reset();
			if (mainApp.isWatchOn())
				mainApp.getRunManager().showWatch();
		}
		buildingFlag = false;
	}

	/**
	 * Builds each component of the capsule and instantiates the runtime forms; a component that
	 * fails to build is reported in the build area and gives null. Unchanged code is reused from
	 * the capsule's last build unless the build is a full one.
	 */
	public RCapsule buildOne(Capsule capsule) {
		if (rampBuildFlag) {
			// RAMP's build is the one that runs, as a build from the Build button is
			rampBuildFlag = false;
			buildAll(capsule);
			rampBuildFlag = true;
			return currentCapsule();
		}
		buildArea.clear();
		RCapsule built = new RCapsule(capsule);
		SquibBank.SquibBankAcct acct = new SquibBank.SquibBankAcct();
		SquibBank.SquibBankAcct old = nextFull ? null : accounts.get(capsule);
		try {
			for (Component comp : capsule.getComponents())
				built.putRtComponent(comp.getName(), comp.build(built, acct, old));
			for (RtComponent rt : built.getRtComponents().values())
				rt.instantiate((RtComponent)null);
		} catch (RuntimeException e) {
			buildArea.appendText(e.getMessage() + "\n");
			return null;
		}
		accounts.put(capsule, acct);
		offerCSV(capsule);
		return built;
	}

	/**
	 * Each component that can be saved to CSV is offered in the CSV settings, chosen at first.
	 */
	private void offerCSV(Capsule capsule) {
		if (!(mainApp instanceof RampHost))
			return;
		List<RampInfo.CSVSpec> specs = ((RampHost) mainApp).getCSVSpecs();
		for (Component comp : capsule.getComponents()) {
			if (!(comp instanceof CSVable) || specs.stream().anyMatch(spec -> spec.getComp().equals(comp.getName())))
				continue;
			RampInfo.CSVSpec spec = new RampInfo.CSVSpec();
			spec.setComp(comp.getName());
			spec.setSelected(true);
			specs.add(spec);
		}
	}

	public void nextRebuildIsFull() { nextFull = true; }

	public void clear() { buildArea.clear(); }

	public void newProject() { cleanup(); }

	public void resetAll() {
		currentCapsule.set(null);
		success.set(false);
	}

	public void cleanup() {
		resetAll();
		clear();
	}
}
