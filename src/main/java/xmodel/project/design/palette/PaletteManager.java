/*
 * Builds the palette tree from palette sets and lets a component type be dragged from it onto the
 * design canvas. addPalette adds a branch per set with a leaf per class, and removePalette takes
 * matching branches away. The canvas accepts only drags started in this tree, and on drop the view
 * manager places the class selected in the tree at the drop point.
 */
package xmodel.project.design.palette;

import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.Pane;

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
	/**
	 * Parent of every branch; it is expanded and hidden, so the palette sets show as top-level
	 * items.
	 */
	private final TreeItem<CompNode> root = new TreeItem<>(new CompNode("Palette", null));

	public PaletteManager(MainApp mainApp, TreeView<CompNode> treeView, ViewManager viewManager) {
		this.mainApp = mainApp;
		this.treeView = treeView;
		this.viewManager = viewManager;
		root.setExpanded(true);
		treeView.setRoot(root);
		treeView.setShowRoot(false);
		// a component type is dragged by its class name onto the canvas, which places one there
		treeView.setOnDragDetected(event -> {
			TreeItem<CompNode> item = treeView.getSelectionModel().getSelectedItem();
			// Branch nodes carry a null class, so only a leaf starts a drag.
			if (item == null || item.getValue().compClass == null)
				return;
			ClipboardContent content = new ClipboardContent();
			content.putString(item.getValue().compClass.getName());
			treeView.startDragAndDrop(TransferMode.COPY).setContent(content);
			event.consume();
		});
		Pane canvas = viewManager.getCanvasManager().getCanvas();
		canvas.setOnDragOver(event -> {
			// Drags from anywhere else, or without text, are not accepted, so the drop handler
			// only sees this tree's drags.
			if (event.getGestureSource() == treeView && event.getDragboard().hasString())
				event.acceptTransferModes(TransferMode.COPY);
			event.consume();
		});
		canvas.setOnDragDropped(event -> {
			boolean done = false;
			try {
				// the dragged type itself, which an extension's loader may hold
				TreeItem<CompNode> item = treeView.getSelectionModel().getSelectedItem();
				viewManager.place(item.getValue().compClass, event.getX(), event.getY());
				done = true;
			} catch (ReflectiveOperationException e) {
				e.printStackTrace();
			}
			// Stays false when place threw a reflective exception, so the drag source learns that
			// no copy was made.
			event.setDropCompleted(done);
			event.consume();
		});
	}

	/**
	 * A branch goes only if its name matches and each leaf's class is in the set; a branch with no
	 * leaves matches on name alone, as allMatch holds on an empty stream.
	 */
	public void removePalette(PaletteSet set) {
		root.getChildren().removeIf(branch -> branch.getValue().name.equals(set.name)
				&& branch.getChildren().stream().allMatch(leaf -> set.components.contains(leaf.getValue().compClass)));
	}

	public void addPalette(PaletteSet set) {
		TreeItem<CompNode> branch = new TreeItem<>(new CompNode(set.name, null));
		for (Class<?> comp : set.components)
			branch.getChildren().add(new TreeItem<>(new CompNode(comp.getSimpleName(), comp)));
		branch.setExpanded(true);
		root.getChildren().add(branch);
	}
}
