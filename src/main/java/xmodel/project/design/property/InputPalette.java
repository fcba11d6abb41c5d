package xmodel.project.design.property;

import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Stage;

import xmodel.MainApp;

/**
 * The window that edits the colours of a project's inputs: the n-th colour stands for the inputs
 * of rank n*100 and above. Each change is written to the project's list, as Color.toString gives
 * it, and recolours the model.
 */
public class InputPalette {

	private final MainApp mainApp;
	private final ObservableList<String> colors;
	private final VBox rows = new VBox(4);

	public InputPalette(MainApp mainApp, ObservableList<String> colors) throws Exception {
		this.mainApp = mainApp;
		this.colors = colors;
		Stage stage = new Stage();
		Button add = new Button("Add");
		add.setOnAction(event -> {
			colors.add(Color.WHITE.toString());
			show();
			mainApp.reColor(colors);
		});
		Button close = new Button("Close");
		close.setOnAction(event -> stage.close());
		VBox pane = new VBox(6, new Label("Input colours"), rows, new HBox(6, add, close));
		pane.setPadding(new Insets(8));
		show();
		stage.setTitle("Input Colours");
		stage.initOwner(mainApp.getPrimaryStage());
		stage.setScene(new Scene(pane, 340, 300));
		stage.show();
	}

	private void show() {
		rows.getChildren().clear();
		for (int i = 0; i < colors.size(); i++) {
			int idx = i;
			ColorPicker picker = new ColorPicker(Color.web(colors.get(i)));
			picker.setOnAction(event -> {
				colors.set(idx, picker.getValue().toString());
				mainApp.reColor(colors);
			});
			Button remove = new Button("Remove");
			remove.setOnAction(event -> {
				colors.remove(idx);
				show();
				mainApp.reColor(colors);
			});
			rows.getChildren().add(new HBox(6, new Label(Integer.toString((i + 1) * 100)), picker, remove));
		}
	}
}
