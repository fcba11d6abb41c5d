package ralranix.csv;

import java.util.List;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.layout.Region;
import javafx.stage.Stage;

import ralranix.data.RampInfo;

/**
 * Controller of the CSV selection window.
 */
public class CSVSelectController {

	private Region root;

	public Region getRoot() { return root; }

	public void init(List<RampInfo.CSVSpec> specs, IntegerProperty samplingInterval, StringProperty csvDir, Stage stage) {}
}
