/*
 * Shows a caption with a button and a label that both flip a BooleanProperty, and keeps the
 * label's text, colours and stacking in step with that state. A listener added in the constructor
 * calls updateLabels on every change, which defers the visual update to the JavaFX application
 * thread with Platform.runLater. On load, initialize fires the button twice, so the state returns
 * to its start value while the listener produces the first display. Panes sort by rank and pick a
 * background colour from the hundreds of their rank.
 */
package ralranix.util;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;

import ralranix.property.SettingsStore;

/** Control pane for an on/off toggle.
 * The elements are defined in the file TogglePane.fxml.
 */
public final class TogglePane extends AnchorPane implements Comparable, SettingsStore, ControlNode {
    /**
     * Background and text colours that updateLabels applies to the label for the on and off
     * states.
     */
    private static String colorOn = "#90ee90";
    private static String textOnColor = "#0000ff";
    private static String colorOff = "#ff0000";
    private static String textOffColor = "#ffffff";

    @FXML
    private HBox main;
    @FXML
    private Label caption;
    @FXML
    private Button button;
    @FXML
    private Label label;
    /**
     * Label texts for each state, set from the constructor arguments.
     */
    @FXML
    private String onLab;
    @FXML
    private String offLab;

    /**
     * Package-private, so code in ralranix.util can set it directly; every change runs updateLabels.
     */
    final BooleanProperty state;
    private final Tooltip tooltip;

    private final Integer rank;
    private final String captionText;

    public TogglePane(final String caption, final boolean state, final Integer rank, final String tooltipText,
                      final String onString, final String offString) {
        this.captionText = caption;
        this.state = new SimpleBooleanProperty();
        this.state.set(state);
        this.rank = rank;
        this.offLab = offString;
        this.onLab = onString;
        if (tooltipText != null && tooltipText.length() > 0) {
            this.tooltip = new Tooltip(tooltipText);
            Tooltip.install(this, tooltip);
        } else {
            this.tooltip = null;
        }
        // Added before loading, so the button presses in initialize already update the label.
        this.state.addListener((observableValue, oldValue, newValue) -> updateLabels(newValue));

        try {
            final FXMLLoader fxmlLoader = new FXMLLoader(
                    ClassLoader.getSystemResource("ralranix/resources/TogglePane.fxml"));
            fxmlLoader.setController(this);
            fxmlLoader.setRoot(this);
            fxmlLoader.load();
        } catch (final IOException exception) {
            exception.printStackTrace();
        }
    }

    @FXML
    private void initialize() {
        caption.setText(captionText);
        // Button and label both toggle; consuming the event keeps it from reaching parent nodes.
        button.setOnAction(event -> {
            state.set(!state.get());
            event.consume();
        });
        label.setOnMouseClicked(event -> {
            state.set(!state.get());
            event.consume();
        });
        // Two presses toggle the state away and back, so it ends unchanged; the listener queues
        // updateLabels for each, and the later one, for the start state, runs last.
        fireTwice();
        // An off state gets one more update queued explicitly.
        if (!state.get()) {
            updateLabels(false);
        }
    }

    /**
     * Setting the current value again fires no change, so labels change only on a real change.
     */
    public final void setState(final boolean arg) {
        state.set(arg);
    }

    private Boolean getState() {
        return state.getValue();
    }

    private void press() {
        button.fire();
    }

    private void fireTwice() {
        button.fire();
        button.fire();
    }

    // Update the label text and colours to reflect state, and bring the label or the button to the front
    private void updateLabels(final Boolean state) {
        // Queued runs apply in order on the JavaFX application thread, so the last state set is
        // the one left shown.
        Platform.runLater(() -> {
            // On brings the label to the front; off brings the button to the front.
            if (state) {
                label.setText(onLab);
                label.setStyle(
                        String.format(Locale.US, "-fx-background-color: %s; -fx-text-fill: %s;", colorOn, textOnColor));
                label.toFront();
            } else {
                label.setText(offLab);
                label.setStyle(
                        String.format(Locale.US, "-fx-background-color: %s; -fx-text-fill: %s", colorOff, textOffColor));
                button.toFront();
            }
        });
    }

    //-- Implementations of methods from SettingsStore and ControlNode
    @Override
    public final void setArgs(final List<String> args) {
        // Rank 320 uses args.get(2) with its first two characters dropped and "#" in front; ranks
        // below 100 keep the default background.
        final var intNumber = rank / 100;
        if (intNumber <= 0) {
            return;
        }
        setStyle(String.format("-fx-background-color: #%s", args.get(intNumber - 1).substring(2)));
    }

    @Override
    public final Integer getRank() {
        return rank;
    }

    public final void addStateListener(final ChangeListener<Boolean> l) {
        state.addListener(l);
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
