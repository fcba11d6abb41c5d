package xmodel.project.design.view;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javafx.scene.layout.Pane;

import xmodel.MainApp;
import xmodel.project.Capsule;
import xmodel.project.design.comp.Component;
import xmodel.undo.EditEvent;
import xmodel.util.symres.IdentityManager;

/**
 * The design view: the canvas and the selection that the edit menu acts on.
 */
public class ViewManager {

	private final MainApp mainApp;
	private final CanvasManager canvasManager;
	private final List<Component> selected = new ArrayList<>();

	public ViewManager(MainApp mainApp, Pane editPane) {
		this.mainApp = mainApp;
		canvasManager = new CanvasManager(editPane);
	}

	public CanvasManager getCanvasManager() { return canvasManager; }

	public void newProject() {
		selected.clear();
		canvasManager.clear();
	}

	/**
	 * Places a new component of the type in the current capsule, named after its type with the
	 * first number that no component there has.
	 */
	public Component place(Class<?> type, double x, double y) throws ReflectiveOperationException {
		Capsule capsule = mainApp.getCapsule();
		Component comp = (Component) type.getDeclaredConstructor().newInstance();
		comp.init(mainApp, capsule, freeName(capsule, type.getSimpleName()), x, y);
		post(new Placing(capsule, List.of(comp), true));
		select(comp, false);
		comp.showPropertyPane();
		return comp;
	}

	private static String freeName(Capsule capsule, String base) {
		int n = 1;
		while (capsule.getComponent(base + n) != null)
			n++;
		return base + n;
	}

	/**
	 * Selects the component, in addition to the others when adding.
	 */
	public void select(Component comp, boolean adding) {
		if (!adding) {
			selected.forEach(c -> c.getToken().getStyleClass().remove("selected"));
			selected.clear();
		}
		if (!selected.contains(comp)) {
			selected.add(comp);
			comp.getToken().getStyleClass().add("selected");
		}
	}

	public void cut() {
		copy();
		deleteSelected();
	}

	public void copy() {
		List<Component> contents = mainApp.getClipboard().getContents();
		contents.clear();
		for (Component comp : selected) {
			Component copy = comp.clone();
			copy.setX(comp.getX());
			copy.setY(comp.getY());
			contents.add(copy);
		}
	}

	/**
	 * Pastes copies of the clipboard into the current capsule beside the originals; a name that
	 * is taken there gets a free one, and the pasted components' references follow the renaming.
	 */
	public void paste() {
		Capsule capsule = mainApp.getCapsule();
		List<Component> pasted = new ArrayList<>();
		HashMap<String, String> names = new HashMap<>();
		for (Component source : mainApp.getClipboard().getContents()) {
			Component comp = source.clone();
			String name = source.getName();
			for (int n = 1; capsule.getComponent(name) != null || names.containsValue(name); n++)
				name = source.getClass().getSimpleName() + n;
			names.put(source.getName(), name);
			comp.init(mainApp, capsule, name, source.getX() + 20, source.getY() + 20);
			pasted.add(comp);
		}
		if (pasted.isEmpty())
			return;
		for (Component comp : pasted)
			comp.reTool(names);
		post(new Placing(capsule, pasted, true));
	}

	public void deleteSelected() {
		if (selected.isEmpty())
			return;
		post(new Placing(mainApp.getCapsule(), new ArrayList<>(selected), false));
		selected.clear();
	}

	public void handleSelectAll() {
		for (Component comp : mainApp.getCapsule().getComponents())
			select(comp, true);
	}

	private void post(Placing edit) {
		edit.redo();
		mainApp.getUEManager().postEdit(edit);
	}

	/**
	 * Components put into, or taken out of, a capsule; undo does the opposite.
	 */
	private class Placing implements EditEvent {
		private final Capsule capsule;
		private final List<Component> comps;
		private final boolean adds;

		Placing(Capsule capsule, List<Component> comps, boolean adds) {
			this.capsule = capsule;
			this.comps = comps;
			this.adds = adds;
		}

		@Override
		public void undo() { set(!adds); }

		@Override
		public void redo() { set(adds); }

		private void set(boolean in) {
			for (Component comp : comps) {
				if (in)
					capsule.getComponents().add(comp);
				else
					capsule.getComponents().remove(comp);
				if (capsule == mainApp.getCapsule()) {
					if (in)
						canvasManager.add(comp.getToken());
					else
						canvasManager.remove(comp.getToken());
				}
				comp.getToken().getStyleClass().remove("selected");
			}
			selected.removeAll(comps);
			if (mainApp.getArrowProto() == MainApp.ArrowProto.Auto)
				IdentityManager.pingMyArrows(capsule);
		}
	}
}
