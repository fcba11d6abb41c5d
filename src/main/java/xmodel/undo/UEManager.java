/*
 * Keeps edits as groups on two stacks: postEdit pushes a group onto the undo stack and empties the
 * redo stack, while undo and redo move the top group from one stack to the other. After each
 * change, the menu items bound by setMenuItems are enabled or disabled to match whether their
 * stack holds anything.
 */
package xmodel.undo;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.List;

import javafx.scene.control.MenuItem;

import xmodel.MainApp;

/**
 * Undo and redo stacks of edits; a group of edits posted together is undone together.
 */
public class UEManager {

	private final MainApp mainApp;
	private final Deque<List<EditEvent>> undos = new ArrayDeque<>();
	private final Deque<List<EditEvent>> redos = new ArrayDeque<>();
	private MenuItem undoItem;
	private MenuItem redoItem;

	public UEManager(MainApp mainApp) {
		this.mainApp = mainApp;
	}

	public void setMenuItems(MenuItem undoItem, MenuItem redoItem) {
		this.undoItem = undoItem;
		this.redoItem = redoItem;
		undoItem.setOnAction(event -> undo());
		redoItem.setOnAction(event -> redo());
		update();
	}

	/**
	 * Until setMenuItems has run, posted edits change only the stacks.
	 */
	private void update() {
		if (undoItem == null)
			return;
		undoItem.setDisable(undos.isEmpty());
		redoItem.setDisable(redos.isEmpty());
	}

	public void postEdit(EditEvent edit) { postEdit(List.of(edit), true); }

	public void postEdit(EditEvent edit, boolean propagateToCapsule) { postEdit(List.of(edit), propagateToCapsule); }

	public void postEdit(Collection<EditEvent> edits) { postEdit(edits, true); }

	/**
	 * A new edit clears the redo stack; propagateToCapsule marks the project changed.
	 */
	public void postEdit(Collection<EditEvent> edits, boolean propagateToCapsule) {
		// The group is copied, so later changes to the caller's collection do not reach the stack.
		undos.push(new ArrayList<>(edits));
		redos.clear();
		if (propagateToCapsule)
			mainApp.setAppDirty(true);
		update();
	}

	public void undo() {
		if (undos.isEmpty())
			return;
		List<EditEvent> group = undos.pop();
		// Undone last to first, so a group posted as a then b is undone as b then a.
		for (int i = group.size() - 1; i >= 0; i--)
			group.get(i).undo();
		redos.push(group);
		mainApp.setAppDirty(true);
		update();
	}

	public void redo() {
		if (redos.isEmpty())
			return;
		List<EditEvent> group = redos.pop();
		// Redone in posting order, the reverse of the undo loop.
		for (EditEvent edit : group)
			edit.redo();
		undos.push(group);
		mainApp.setAppDirty(true);
		update();
	}

	public void clear() {
		undos.clear();
		redos.clear();
		update();
	}
}
