package ralranix;

import java.io.IOException;
import java.io.UncheckedIOException;

import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import xmodel.MainApp;
import xmodel.project.Capsule;
import xmodel.project.design.comp.Component;
import xmodel.runtime.code.RCapsule;

import xplugin.comp.basic.design.Const;
import xplugin.comp.extended.design.DCell;
import xplugin.comp.input.design.Param;
import xplugin.property.design.DoubleX;

import ralranix.property.CellEditorPane;
import ralranix.util.SliderPane;
import ralranix.util.TextPane;

/**
 * The RAMP window of a built capsule: a slider for each parameter, a text line for each constant
 * under RAMP and a cell editor for each cell matrix, in the capsule's order, that drive the
 * running model.
 */
public class RampController {

	/**
	 * Set while RAMP loads a model.
	 */
	public static boolean loading = false;

	private final int port;
	private Stage stage = null;

	public RampController(int port) {
		this.port = port;
	}

	public void init(MainApp mainApp, String projectName, String projectID, Capsule capsule, RCapsule built) {
		VBox box = new VBox(8);
		box.setStyle("-fx-padding: 10;");
		// the n-th parameter has rank n*100, which gives it the n-th input colour
		int rank = 0;
		for (Component comp : capsule.getComponents()) {
			if (comp instanceof Param) {
				rank += 100;
				Param param = (Param) comp;
				SliderPane pane = new SliderPane(param.getName(), param.getPrec(), param.getMin(), param.getMax(),
						param.getValue(), (param.getMax() - param.getMin()) / 4, param.getBlockIncrement(), rank,
						param.getDescription());
				pane.valueProperty().bindBidirectional(((DoubleX) param.getProperty("Value")).getValueField().valueProperty());
				if (rank / 100 <= mainApp.getProject().getInputColors().size())
					pane.setArgs(mainApp.getProject().getInputColors());
				box.getChildren().add(pane);
			} else if (comp instanceof Const && ((Const) comp).isRamp()) {
				// the constant's squib takes the new code at the run's next step
				TextPane pane = new TextPane(comp.getName(), ((Const) comp).getValue(), 0, comp.getDescription());
				pane.textProperty.addListener((obs, oldVal, newVal) -> ((Const) comp).setValue(newVal));
				box.getChildren().add(pane);
			} else if (comp instanceof DCell) {
				CellEditorPane pane = new CellEditorPane(((DCell) comp).getMainCellDriver(), null, mainApp.getRunManager());
				FXMLLoader loader = new FXMLLoader(ClassLoader.getSystemResource("ralranix/resources/CellEditorPane.fxml"));
				loader.setRoot(pane);
				loader.setController(pane);
				try {
					loader.load();
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
				box.getChildren().addAll(new Label(comp.getName()), pane);
			}
		}
		stage = new Stage();
		stage.setTitle("RAMP: " + projectName);
		stage.initOwner(mainApp.getPrimaryStage());
		stage.setScene(new Scene(box));
		stage.setOnHidden(event -> {
			// the cell matrices take their own properties again
			for (Component comp : capsule.getComponents())
				if (comp instanceof DCell)
					((DCell) comp).getMainCellDriver().setCellProps((DCell) comp);
			mainApp.clearRampMain();
		});
		stage.show();
	}

	public void setIpcId(String ipcId) {}

	public void hideWindow() {
		if (stage != null)
			stage.hide();
	}

	public void closeWindow() {
		if (stage != null)
			stage.close();
	}
}
