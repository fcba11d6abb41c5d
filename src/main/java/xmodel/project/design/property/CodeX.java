/*
 * Holds an editable code string for a property pane and tracks whether its built form is current.
 * Status starts Raw, and an edit turns Fresh into Stale. The editor control is built lazily and
 * bound both ways to the value.
 */
package xmodel.project.design.property;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.layout.VBox;

/**
 * A property holding code, an expression in the model's terms; an edit makes its built form stale.
 */
public class CodeX implements PropX<String> {

	private final StringProperty value = new SimpleStringProperty("");
	private final ObjectProperty<PStatus> status = new SimpleObjectProperty<>(PStatus.Raw);
	private TextArea area;
	private Node control;
	private final String name;

	public CodeX(String value) {
		this(null, value);
	}

	/**
	 * A code with its name shown above it, for a component with several.
	 */
	public CodeX(String name, String value) {
		this.name = name;
		this.value.set(value);
		// Raw and Stale are left as they are, so code that was never built stays Raw after edits.
		this.value.addListener((obs, oldVal, newVal) -> {
			if (status.get() == PStatus.Fresh)
				status.set(PStatus.Stale);
		});
	}

	public String getValue() { return value.get(); }
	public void setValue(String value) { this.value.set(value); }
	public StringProperty valueProperty() { return value; }

	public PStatus getStatus() { return status.get(); }
	public void setStatus(PStatus status) { this.status.set(status); }

	@Override
	public String getVal() { return getValue(); }

	@Override
	public Node getControl() {
		// Built on the first call and reused after that, so the text area is bound only once; a
		// named code gets its label above the area.
		if (area == null) {
			area = new TextArea();
			area.setPrefRowCount(3);
			area.textProperty().bindBidirectional(value);
			control = name == null ? area : new VBox(2, new Label(name), area);
		}
		return control;
	}
}
