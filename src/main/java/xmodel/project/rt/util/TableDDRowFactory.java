/*
 * Makes table rows that act as drag sources and drop targets. A drag carries the row's index, and
 * a drop moves that item to the target row's place and selects it.
 */
package xmodel.project.rt.util;

import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.TransferMode;
import javafx.util.Callback;

/**
 * Rows that can be dragged to another place in their table, which reorders the table's items.
 */
public class TableDDRowFactory<T> implements Callback<TableView<T>, TableRow<T>> {

	private final TableView<T> table;

	public TableDDRowFactory(TableView<T> table) {
		this.table = table;
	}

	@Override
	public TableRow<T> call(TableView<T> view) {
		TableRow<T> row = new TableRow<>();
		row.setOnDragDetected(event -> {
			if (row.isEmpty())
				return;
			ClipboardContent content = new ClipboardContent();
			// The index travels as text on the dragboard and is parsed back on drop.
			content.putString(Integer.toString(row.getIndex()));
			row.startDragAndDrop(TransferMode.MOVE).setContent(content);
			event.consume();
		});
		row.setOnDragOver(event -> {
			// Only drags from rows of this same table are accepted as moves.
			if (event.getGestureSource() instanceof TableRow && ((TableRow<?>) event.getGestureSource()).getTableView() == table)
				event.acceptTransferModes(TransferMode.MOVE);
			event.consume();
		});
		row.setOnDragDropped(event -> {
			int from = Integer.parseInt(event.getDragboard().getString());
			// An empty row below the items drops at the end. With 5 items, to is 4, and after the
			// removal leaves 4 items, adding at 4 appends.
			int to = row.isEmpty() ? table.getItems().size() - 1 : row.getIndex();
			T item = table.getItems().remove(from);
			table.getItems().add(to, item);
			table.getSelectionModel().clearAndSelect(to);
			event.setDropCompleted(true);
			event.consume();
		});
		return row;
	}
}
