package xmodel.util;

import javafx.scene.paint.Color;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * JAXB adapters for the JavaFX types that project files hold.
 */
public class Adapters {

	/**
	 * A colour as its web form, #rrggbb, which CSS styles also take.
	 */
	public static class ColorAdapter extends XmlAdapter<String, Color> {

		@Override
		public Color unmarshal(String web) {
			return Color.web(web);
		}

		@Override
		public String marshal(Color color) {
			return String.format("#%02x%02x%02x", Math.round(color.getRed() * 255),
					Math.round(color.getGreen() * 255), Math.round(color.getBlue() * 255));
		}
	}
}
