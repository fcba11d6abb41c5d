package xmodel.util;

import javafx.beans.property.StringProperty;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.web.HTMLEditor;

/**
 * An HTML editor for a project's documentation; flush writes the edited text back.
 */
public class HTMLEdit extends BorderPane {

	private final HTMLEditor editor = new HTMLEditor();
	private StringProperty doc;

	public HTMLEdit(String title) {
		setTop(new Label(title));
		setCenter(editor);
	}

	public void init(StringProperty doc) {
		this.doc = doc;
		editor.setHtmlText(doc.get());
	}

	public void flush() {
		if (doc != null)
			doc.set(editor.getHtmlText());
	}
}
