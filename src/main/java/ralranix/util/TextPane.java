/*
 * Shows a caption beside an editable text field backed by a StringProperty. The property, and any
 * listener added through addTextListener, changes only when Enter is pressed in the field; the
 * field is filled from the property once, when the layout loads. Panes sort by rank and pick a
 * background colour from the hundreds of their rank.
 */
package ralranix.util;

import java.io.IOException;
import java.util.List;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;

import ralranix.property.SettingsStore;

/** Control pane for a text value.
 * Each pane has a Label identifying the argument being edited or displayed, and a TextField showing the current value.
 * The elements displayed in a TextPane are defined in the file TextPane.fxml.
 */
public final class TextPane extends AnchorPane implements Comparable, SettingsStore, ControlNode {
    @FXML
    private HBox main;
    @FXML
    private AnchorPane icon;
    @FXML
    private Label caption;
    @FXML
    private TextField text;

    /**
     * Public, so callers may read or set it directly; setting it later does not change the field,
     * as only the field-to-property direction is wired.
     */
    public final StringProperty textProperty;
    private final Tooltip tooltip;

    private final Integer rank;
    private final String captionText;

    public TextPane(final String caption, final String text, final Integer rank, final String tooltipText) {
        this.captionText = caption;
        textProperty = new SimpleStringProperty();
        textProperty.set(text);
        this.rank = rank;
        // A null or empty tooltip text leaves the pane without a tooltip.
        if (tooltipText != null && tooltipText.length() > 0) {
            this.tooltip = new Tooltip(tooltipText);
            Tooltip.install(this, tooltip);
        } else {
            this.tooltip = null;
        }
        try {
            final FXMLLoader fxmlLoader = new FXMLLoader(
                    ClassLoader.getSystemResource("ralranix/resources/TextPane.fxml"));
            fxmlLoader.setController(this);
            fxmlLoader.setRoot(this);
            fxmlLoader.load();
        } catch (final IOException exception) {
            // A failed load is printed and leaves the pane without its layout.
            exception.printStackTrace();
        }
    }

    @FXML
    private void initialize() {
        caption.setText(captionText);
        // The field starts with the text given to the constructor.
        text.setText(textProperty.get());
        // Enter copies the field's text into textProperty; edits not confirmed with Enter stay in
        // the field only.
        text.setOnAction(event -> {
            this.textProperty.set(text.textProperty().get());
        });
    }

    /**
     * Changes the shown text only, not textProperty.
     */
    private void showText(final String string) {
        text.setText(string);
    }

    //-- Implementations of methods from SettingsStore and ControlNode
    
    @Override
    public final void setArgs(final List<String> args) {
        // Rank 150 uses args.get(0) with its first two characters dropped and "#" in front; ranks
        // below 100 keep the default background.
        final var intNumber = rank / 100;
        if (intNumber <= 0) {
            return;
        }
        setStyle(String.format("-fx-background-color: #%s", args.get(intNumber - 1).substring(2)));
    }

    private String getText() {
        return textProperty.get();
    }

    @Override
    public final Integer getRank() {
        return rank;
    }

    public final void addTextListener(final ChangeListener<String> l) {
        textProperty.addListener(l);
    }

    private int rankDifference(final ControlNode arg) {
        return rank - arg.getRank();
    }

    /**
     * Sorts by ascending rank; an argument that is not a ControlNode makes the cast throw
     * ClassCastException.
     */
    @Override
    public final int compareTo(final Object arg) {
        return rankDifference((ControlNode) arg);
    }

}
