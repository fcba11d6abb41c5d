/*
 * Lists each CodeX property of each component in each capsule of the project as one table row, and
 * lets the last column edit that code in place. FXML injection runs initialize first, which builds
 * the four columns. initData then fills the rows and keeps the stage that the close handler shuts.
 * An edit is written into the component's own CodeX object, so it changes the model directly.
 */
package xmodel.project.design.util;

import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.fxml.FXML;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.TextFieldTableCell;
import javafx.stage.Stage;

import xmodel.MainApp;
import xmodel.project.Capsule;
import xmodel.project.design.comp.Component;
import xmodel.project.design.property.CodeX;
import xmodel.project.design.property.PropX;

/**
 * Controller of the equations view: every piece of code in the model, by capsule, component and
 * property, edited in place.
 */
public class EqViewerController {

	/**
	 * One equation: where it stands and its code.
	 */
	public static class Equation {
		final String capsule;
		final String component;
		final String property;
		/**
		 * The same CodeX object the component holds in its property map, so an edit commit reaches
		 * the model without any copying back.
		 */
		final CodeX code;

		Equation(String capsule, String component, String property, CodeX code) {
			this.capsule = capsule;
			this.component = component;
			this.property = property;
			this.code = code;
		}
	}

	@FXML private TableView<Equation> table;
	private Stage stage;

	@FXML
	private void initialize() {
		table.getColumns().add(column("Capsule", eq -> eq.capsule));
		table.getColumns().add(column("Component", eq -> eq.component));
		table.getColumns().add(column("Property", eq -> eq.property));
		// This is the only column left editable; the three built by column() are all set
		// read-only.
		TableColumn<Equation, String> code = column("Equation", eq -> eq.code.getValue());
		code.setEditable(true);
		code.setPrefWidth(260);
		code.setCellFactory(TextFieldTableCell.forTableColumn());
		// The row keeps no text of its own: the new text goes into the CodeX, and the cell reads
		// it back from there when redrawn.
		code.setOnEditCommit(event -> event.getRowValue().code.setValue(event.getNewValue()));
		table.getColumns().add(code);
	}

	/**
	 * The cell value factory needs an observable value, so the function's plain string for the row
	 * is wrapped in a ReadOnlyStringWrapper.
	 */
	private static TableColumn<Equation, String> column(String title, java.util.function.Function<Equation, String> value) {
		TableColumn<Equation, String> col = new TableColumn<>(title);
		col.setEditable(false);
		col.setCellValueFactory(cell -> new ReadOnlyStringWrapper(value.apply(cell.getValue())));
		return col;
	}

	public void initData(MainApp mainApp, Stage stage) {
		this.stage = stage;
		// Clearing first means a second call rebuilds the rows instead of adding duplicates.
		table.getItems().clear();
		// Only CodeX properties become rows, each titled by its map key; for example, capsule
		// Main, component Stock1 and key rate holding 2*x give the row Main | Stock1 | rate | 2*x.
		for (Capsule capsule : mainApp.getProject().capsuleList())
			for (Component comp : capsule.getComponents())
				for (java.util.Map.Entry<String, PropX<?>> prop : comp.getProperties().entrySet())
					if (prop.getValue() instanceof CodeX)
						table.getItems().add(new Equation(capsule.getName(), comp.getName(), prop.getKey(), (CodeX) prop.getValue()));
	}

	@FXML
	private void handleClose() {
		// Relies on initData having run first, since that is where the stage is set.
		stage.close();
	}
}
