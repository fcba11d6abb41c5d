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

	/**
	 * The default cell colours, which a model's colour numbers stand for.
	 */
	public static final List<String> DEFAULT_COLORS = List.of("0xffffffff", "0x000000ff", "0xff0000ff", "0x008000ff", "0x0000ffff");

	/**
	 * The number of the colour nearest to the named one.
	 */
	public static Number toNMBColor(String colorName) {
		return toNMBColor(Color.web(colorName));
	}

	/**
	 * As the named colour made brighter (above 1) or darker (below 1).
	 */
	public static Number toNMBColor(String colorName, Number brightness) {
		return toNMBColor(Color.web(colorName).deriveColor(0, 1, brightness.doubleValue(), 1));
	}

	public static Number toNMBColor(Color color) {
		int nearest = 0;
		double best = Double.MAX_VALUE;
		for (int i = 0; i < DEFAULT_COLORS.size(); i++) {
			Color c = Color.web(DEFAULT_COLORS.get(i));
			double d = Math.pow(c.getRed() - color.getRed(), 2) + Math.pow(c.getGreen() - color.getGreen(), 2) + Math.pow(c.getBlue() - color.getBlue(), 2);
			if (d < best) {
				best = d;
				nearest = i;
			}
		}
		return (double) nearest;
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
