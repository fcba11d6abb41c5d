package xmodel.project.design.palette;

import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;

import xmodel.MainApp;
import xmodel.project.design.view.ViewManager;

/**
 * The palette tree: one branch per palette set, one leaf per component type.
 */
public class PaletteManager {

	/**
	 * A node of the palette tree: a palette set's name, or a component type.
	 */
	public static class CompNode {
		public final String name;
		public final Class<?> compClass;

		public CompNode(String name, Class<?> compClass) {
			this.name = name;
			this.compClass = compClass;
		}

		@Override
		public String toString() { return name; }
	}

	private final MainApp mainApp;
	private final TreeView<CompNode> treeView;
	private final ViewManager viewManager;
	private final TreeItem<CompNode> root = new TreeItem<>(new CompNode("Palette", null));

	public PaletteManager(MainApp mainApp, TreeView<CompNode> treeView, ViewManager viewManager) {
		this.mainApp = mainApp;
		this.treeView = treeView;
		this.viewManager = viewManager;
		root.setExpanded(true);
		treeView.setRoot(root);
		treeView.setShowRoot(false);
	}

	public void addPalette(PaletteSet set) {
		TreeItem<CompNode> branch = new TreeItem<>(new CompNode(set.name, null));
		for (Class<?> comp : set.components)
			branch.getChildren().add(new TreeItem<>(new CompNode(comp.getSimpleName(), comp)));
		branch.setExpanded(true);
		root.getChildren().add(branch);
	}
}
