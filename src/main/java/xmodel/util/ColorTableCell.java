package xmodel.util;

import javafx.scene.control.ColorPicker;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.paint.Color;

/**
 * A table cell that shows its colour in a colour picker; a colour picked there is committed as
 * the cell's new value.
 */
public class ColorTableCell<T> extends TableCell<T, Color> {

	private final ColorPicker picker = new ColorPicker();

	public ColorTableCell(TableColumn<T, Color> column) {
		setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
		picker.setOnAction(event -> {
			getTableView().edit(getIndex(), column);
			commitEdit(picker.getValue());
		});
	}

	@Override
	protected void updateItem(Color item, boolean empty) {
		super.updateItem(item, empty);
		if (empty) {
			setGraphic(null);
			return;
		}
		picker.setValue(item);
		setGraphic(picker);
	}
}
