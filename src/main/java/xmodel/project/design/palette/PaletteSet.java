package xmodel.project.design.palette;

import java.util.ArrayList;
import java.util.List;

/**
 * A named group of component classes that the palette offers.
 */
public class PaletteSet {

	public final String name;
	public final List<Class<?>> components = new ArrayList<>();

	public PaletteSet(String name) {
		this.name = name;
	}
}
