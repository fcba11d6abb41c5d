/*
 * Lets the user choose which CSV specs are written, the sampling interval and the CSV folder,
 * writing each change straight into the objects passed to init. The list's check boxes write into
 * their specs, the interval field writes into the interval property, and the folder field is bound
 * both ways to the folder property. init must run before the folder or close handlers, since both
 * use the stage it stores.
 */
package ralranix.csv;

import java.io.File;
import java.util.List;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.StringProperty;
import javafx.fxml.FXML;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.CheckBoxListCell;
import javafx.scene.layout.Region;
import javafx.stage.DirectoryChooser;
import javafx.stage.Stage;

import xmodel.util.NumberField;

import ralranix.data.RampInfo;

/**
 * Controller of the CSV selection window: which components are saved, every how many rows, and
 * to which folder.
 */
public class CSVSelectController {

	@FXML private Region root;
	@FXML private ListView<RampInfo.CSVSpec> specList;
	@FXML private NumberField intervalField;
	@FXML private TextField dirField;
	private Stage stage;

	public Region getRoot() { return root; }

	/**
	 * The controls edit the specs, the interval and the folder directly.
	 */
	public void init(List<RampInfo.CSVSpec> specs, IntegerProperty samplingInterval, StringProperty csvDir, Stage stage) {
		this.stage = stage;
		specList.getItems().setAll(specs);
		specList.setCellFactory(CheckBoxListCell.forListView(spec -> {
			// Each cell gets its own property seeded from the spec; the listener writes a tick
			// back into the spec, but a change made to the spec elsewhere does not reach the box.
			SimpleBooleanProperty selected = new SimpleBooleanProperty(spec.isSelected());
			selected.addListener((obs, oldVal, newVal) -> spec.setSelected(newVal));
			return selected;
		}, new javafx.util.StringConverter<RampInfo.CSVSpec>() {
			@Override
			public String toString(RampInfo.CSVSpec spec) { return spec.getComp(); }
			@Override
			public RampInfo.CSVSpec fromString(String string) { return null; }
		}));
		intervalField.setInteger(true);
		intervalField.setValue(samplingInterval.get());
		// The stored interval never drops below one: typing 0 or -3 stores 1, although the field
		// itself still shows what was typed.
		intervalField.valueProperty().addListener((obs, oldVal, newVal) -> samplingInterval.set(Math.max(1, newVal.intValue())));
		// Being two-way, the folder that handleDir writes into the field also reaches csvDir.
		dirField.textProperty().bindBidirectional(csvDir);
	}

	@FXML
	private void handleDir() {
		DirectoryChooser chooser = new DirectoryChooser();
		chooser.setTitle("CSV Folder");
		File dir = chooser.showDialog(stage);
		// a cancelled chooser keeps the folder
		if (dir != null)
			dirField.setText(dir.getPath());
	}

	@FXML
	private void handleClose() {
		stage.close();
	}
}
