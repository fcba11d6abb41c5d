package xmodel.util;

import java.util.ArrayList;
import java.util.List;

import xmodel.project.design.comp.Component;

/**
 * Components cut or copied in the designer, waiting to be pasted.
 */
public class XClipboard {
	private final List<Component> contents = new ArrayList<>();

	public List<Component> getContents() { return contents; }
}
