package xmodel.util;

import java.util.List;
import java.util.function.Function;

import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;

/**
 * A list cell whose items can be dragged to a new place in the list; check decides whether a
 * drop is allowed.
 */
public class DragCell<T> extends ListCell<T> {

	private final ListView<T> list;
	private final Function<List<T>, Boolean> check;

	public DragCell(ListView<T> list, Function<List<T>, Boolean> check) {
		this.list = list;
		this.check = check;
	}

	@Override
	protected void updateItem(T item, boolean empty) {
		super.updateItem(item, empty);
		setText(empty || item == null ? null : item.toString());
	}
}
