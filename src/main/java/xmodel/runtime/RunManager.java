package xmodel.runtime;

import common.BaseApp;

import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Slider;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;

import xmodel.project.Project;
import xmodel.project.build.BuildManager;
import xmodel.project.rt.comp.RtComponent;
import xmodel.project.rt.comp.Integrator;
import xmodel.util.NumberField;

/**
 * Steps and runs the built model on the clock and shows the time.
 */
public class RunManager {

	/**
	 * While set, the run button changes state without its text changing.
	 */
	public static boolean HaltFlag = false;
	/**
	 * Whether resets reach the constants; on unless a run turns it off.
	 */
	public static boolean Reset2 = true;

	private final BaseApp mainApp;
	private final NumberField timeField;
	private final NumberField runField;
	private final ToggleButton runBut;
	private final NumberField dtField;
	private final BuildManager buildManager;
	private final Clock clock = new Clock();
	private boolean perpetual = false;

	public RunManager(BaseApp mainApp, NumberField timeField, NumberField runField, ToggleButton runBut,
			Button stepBut, Button resetBut, ComboBox<Integrator.Method> methodBox, TextField seedField,
			NumberField dtField, Slider speedSlider, CheckBox restartRNGBox, BuildManager buildManager) {
		this.mainApp = mainApp;
		this.timeField = timeField;
		this.runField = runField;
		this.runBut = runBut;
		this.dtField = dtField;
		this.buildManager = buildManager;
		methodBox.getItems().setAll(Integrator.Method.values());
		resetBut.setOnAction(event -> reset());
	}

	public void installProject(Project project) {
		perpetual = project.isPerpetual();
		reset();
	}

	public void uninstallProject(Project project) {
		reset();
	}

	public void setPerpetual(boolean perpetual) { this.perpetual = perpetual; }

	public void reset() {
		clock.reset();
		if (buildManager.currentCapsule() != null)
			for (RtComponent rt : buildManager.currentCapsule().getRtComponents().values())
				rt.reset(clock);
		timeField.setValue(clock.getTime());
	}

	public void handleStep() {
		clock.setDt(dtField.getValue());
		clock.advance();
		timeField.setValue(clock.getTime());
	}

	public void handleRun() {
		if (!runBut.isSelected())
			return;
		clock.setDt(dtField.getValue());
		while (clock.getTime() < runField.getValue())
			clock.advance();
		timeField.setValue(clock.getTime());
		runBut.setSelected(false);
	}

	public void showWatch() {}
	public void clearWatch() {}
	public void showToolTip() {}
	public void clearToolTip() {}
	public void saveCSV() {}
}
