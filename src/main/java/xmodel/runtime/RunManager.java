package xmodel.runtime;

import common.BaseApp;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Random;

import javafx.animation.AnimationTimer;
import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Slider;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.stage.Stage;

import xmodel.project.Project;
import xmodel.project.design.comp.CSVable;
import xmodel.project.design.comp.Opsable;
import xmodel.project.build.BuildManager;
import xmodel.project.rt.comp.RtComponent;
import xmodel.project.rt.comp.Integrator;
import xmodel.project.rt.driver.Driver;
import xmodel.project.rt.frame.Actor;
import xmodel.runtime.code.RCapsule;
import xmodel.util.NumberField;

import xplugin.comp.display.rt.vp.RtLinechart;

import ralranix.data.RampInfo;
import ralranix.util.RampHost;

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
	private final ComboBox<Integrator.Method> methodBox;
	private final Clock clock = new Clock();
	private boolean perpetual = false;
	private final Slider speedSlider;
	/**
	 * Steps the run on the display's pulses while the run button is down.
	 */
	private final AnimationTimer runner = new AnimationTimer() {
		@Override
		public void handle(long now) {
			runPulse(now);
		}
	};
	private long lastStep = 0;
	private int frameNo = 0;
	private final TextField seedField;
	private final CheckBox restartRNGBox;
	private Random random = null;
	private final ArrayList<Driver> drivers = new ArrayList<>();
	private TextArea watchArea = null;

	public RunManager(BaseApp mainApp, NumberField timeField, NumberField runField, ToggleButton runBut,
			Button stepBut, Button resetBut, ComboBox<Integrator.Method> methodBox, TextField seedField,
			NumberField dtField, Slider speedSlider, CheckBox restartRNGBox, BuildManager buildManager) {
		this.mainApp = mainApp;
		this.timeField = timeField;
		this.runField = runField;
		this.runBut = runBut;
		this.dtField = dtField;
		this.buildManager = buildManager;
		this.methodBox = methodBox;
		this.speedSlider = speedSlider;
		this.seedField = seedField;
		this.restartRNGBox = restartRNGBox;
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

	/**
	 * The run's random numbers: from the seed, when there is one, and drawn again from it at each
	 * reset when Restart RNG is ticked.
	 */
	public Random getRandom() { return random; }

	public Clock getClock() { return clock; }

	/**
	 * True while the RAMP window is open.
	 */
	public boolean isRamp() { return mainApp.getRampMain() != null; }

	/**
	 * Stops the run.
	 */
	public void halt() {
		runner.stop();
		runBut.setSelected(false);
	}

	public void reset() {
		if (random == null || restartRNGBox.isSelected())
			random = seedField.getText() == null || seedField.getText().isBlank() ? new Random() : new Random(seedField.getText().hashCode());
		frameNo = 0;
		clock.reset();
		clock.setResetting(true);
		if (buildManager.currentCapsule() != null)
			for (RtComponent rt : buildManager.currentCapsule().getRtComponents().values())
				rt.reset(clock);
		clock.setResetting(false);
		timeField.setValue(clock.getTime());
		dumpDrivers();
	}

	/**
	 * The drivers that show the run; a driver is added once.
	 */
	public void addDriver(Driver driver) {
		if (!drivers.contains(driver))
			drivers.add(driver);
	}

	public void removeDriver(Driver driver) {
		drivers.remove(driver);
	}

	/**
	 * Runs a display task on the JavaFX thread.
	 */
	public void postViewTask(Runnable task) {
		Platform.runLater(task);
	}

	public void clearDrivers() {
		drivers.clear();
	}

	private void dumpDrivers() {
		for (Driver driver : drivers)
			driver.dump();
		if (watchArea != null && watchArea.getScene().getWindow().isShowing())
			watch();
	}

	/**
	 * One step: the clock advances by dt and every actor steps through the method's epochs,
	 * then shifts.
	 */
	private void step() {
		Integrator.Method method = methodBox.getValue();
		int epochs = method == Integrator.Method.RK4 ? 4 : method == Integrator.Method.RK2 ? 2 : 1;
		clock.advance();
		if (buildManager.currentCapsule() == null)
			return;
		Collection<RtComponent> rts = buildManager.currentCapsule().getRtComponents().values();
		for (int k = 0; k < epochs; k++)
			for (RtComponent rt : rts)
				if (rt instanceof Actor)
					((Actor) rt).step(Clock.Epoch.values()[k]);
		for (RtComponent rt : rts)
			if (rt instanceof Actor)
				((Actor) rt).shift();
		// each frame builds the squibs of the RAMP components again, so that they take the code
		// as it is now
		frameNo++;
		for (RtComponent rt : rts)
			if (rt instanceof Opsable && ((Opsable) rt).getSquibController() != null)
				try {
					if (((Opsable) rt).reInstantiate(((Opsable) rt).getSquibController(), frameNo))
						rt.reset(clock);
				} catch (IllegalArgumentException e) {
					// code that does not build (yet, while it is typed): the squib keeps its value
				}
	}

	public void handleStep() {
		clock.setDt(dtField.getValue());
		step();
		timeField.setValue(clock.getTime());
		dumpDrivers();
	}

	/**
	 * The run button down starts the run, up stops it. It runs to the run-to time, or on without
	 * end when perpetual; at full speed as many steps as a pulse allows, slower with a pause of up
	 * to a second between two steps.
	 */
	public void handleRun() {
		if (!runBut.isSelected()) {
			runner.stop();
			return;
		}
		clock.setDt(dtField.getValue());
		lastStep = 0;
		runner.start();
	}

	private void runPulse(long now) {
		double speed = speedSlider.getValue();
		long pause = (long) ((speedSlider.getMax() - speed) / speedSlider.getMax() * 1e9);
		long until = System.nanoTime() + 15_000_000L;
		boolean done = false;
		while (!(done = !perpetual && clock.getTime() + clock.getDt() / 2 >= runField.getValue())) {
			if (pause > 0 && now - lastStep < pause)
				break;
			step();
			lastStep = now;
			if (pause > 0 || System.nanoTime() > until)
				break;
		}
		timeField.setValue(clock.getTime());
		dumpDrivers();
		if (done) {
			runner.stop();
			runBut.setSelected(false);
		}
	}

	/**
	 * Shows the watch display, a window that lists the running components' current values.
	 */
	public void showWatch() {
		drivers.forEach(driver -> driver.setWatchOn(true));
		if (watchArea == null) {
			watchArea = new TextArea();
			watchArea.setEditable(false);
			Stage stage = new Stage();
			stage.setTitle("Watch");
			stage.setScene(new Scene(watchArea, 260, 320));
		}
		watch();
		((Stage) watchArea.getScene().getWindow()).show();
	}

	public void clearWatch() {
		drivers.forEach(driver -> driver.setWatchOn(false));
		if (watchArea != null)
			watchArea.getScene().getWindow().hide();
	}

	/**
	 * Each running component's name and the value that terms read, a line each.
	 */
	private void watch() {
		StringBuilder text = new StringBuilder();
		RCapsule running = buildManager.currentCapsule();
		if (running != null)
			for (String name : running.getRtComponents().keySet()) {
				Object value = running.valueOf(name);
				if (value != null)
					text.append(name).append(" = ").append(value).append('\n');
			}
		watchArea.setText(text.toString());
	}

	public void showToolTip() { drivers.forEach(driver -> driver.setToolTipOn(true)); }
	public void clearToolTip() { drivers.forEach(driver -> driver.setToolTipOn(false)); }
	/**
	 * Writes each chosen chart of the running capsule to <its code or name>.csv in the CSV folder
	 * (the working folder when none is set), keeping every sampling-interval-th row.
	 */
	public void saveCSV() {
		if (!(mainApp instanceof RampHost) || buildManager.currentCapsule() == null)
			return;
		RampHost host = (RampHost) mainApp;
		String dir = host.getCSVDir() == null || host.getCSVDir().isEmpty() ? System.getProperty("user.dir") : host.getCSVDir();
		for (RampInfo.CSVSpec spec : host.getCSVSpecs()) {
			RtComponent rt = buildManager.currentCapsule().getComponent(spec.getComp());
			if (!spec.isSelected() || !(rt instanceof RtLinechart))
				continue;
			String code = ((CSVable) rt.getEloi()).getCode();
			File file = new File(dir, (code == null || code.isEmpty() ? spec.getComp() : code) + ".csv");
			try (PrintWriter out = new PrintWriter(file)) {
				((RtLinechart) rt).writeCSV(out, host.getSamplingInterval());
				System.out.println("CSV saved: " + file);
			} catch (IOException e) {
				System.out.println("CSV not saved: " + e.getMessage());
			}
		}
	}
}
