package xmodel.util;

import java.util.ArrayList;
import java.util.Collection;

import xmodel.project.design.palette.PaletteSet;

/**
 * Finds the palette sets of the plug-in components under a package root.
 */
public class PluginManager {

	public Collection<PaletteSet> getPaletteSets(String base) {
		return new ArrayList<>();
	}
}
