package xmodel.project.design.property;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.Parent;
import javafx.scene.control.ColorPicker;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

/**
 * The colours that show a cell's value: value n is drawn in the n-th colour. Each colour has a
 * picker that changes it.
 */
public class ColorPalette {

	private final ArrayList<String> colors;
	private final VBox root = new VBox(4);

	private ColorPalette(List<String> colors) {
		this.colors = new ArrayList<>(colors);
		for (int i = 0; i < colors.size(); i++) {
			int idx = i;
			ColorPicker picker = new ColorPicker(Color.web(colors.get(i)));
			picker.setOnAction(event -> this.colors.set(idx, picker.getValue().toString()));
			root.getChildren().add(picker);
		}
		root.setStyle("-fx-padding: 8;");
	}

	public static ColorPalette getColorPalette(List<String> colors) {
		return new ColorPalette(colors);
	}

	public ArrayList<String> getColors() { return colors; }

	public Parent getRoot() { return root; }

	/**
	 * The colour of a cell's value, the last colour for values past it.
	 */
	public static Color colorOf(List<String> colors, Double value) {
		int index = value == null ? 0 : (int) Math.max(0, Math.min(colors.size() - 1, Math.floor(value)));
		return Color.web(colors.get(index));
	}
}
