/*
 * Keeps one double value in step across a slider, a text field and a DoubleProperty, and passes
 * finished user changes to an optional Consumer through the delayer. Dragging the slider writes
 * the floored value and its text as it moves, and the handler call is scheduled once when dragging
 * stops. Typed text is applied by commitEdit on Enter or loss of focus, which floors it, clamps it
 * to the range and writes it back to all three. Flags such as syncingFromSlider and canCommit stop
 * the three views from feeding changes back into each other while one update is running.
 */
package ralranix.util;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.function.Consumer;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Label;
import javafx.scene.control.Slider;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.VBox;

import xmodel.util.symres.Delayer;
import ralranix.app.bbox.AppFlags;
import ralranix.property.SettingsStore;

/** Control pane with a slider and a text field, which can display and manipulate real or integer values.
 * Panes can be sorted into a consistent order using the rank value. If setArgs(List<String> argument) is passed a list
 * of colour codes it will set a panel colour for the pane, using rank / 100 to determine which item in the list is picked.
 * Real values are truncated to the configured number of decimals; in integer mode (mode 1) they are floored.
 * The elements are defined in SliderPane.fxml.
 */
public final class SliderPane extends VBox implements Comparable, SettingsStore, ControlNode {

    @FXML
    private TextField val;
    @FXML
    private Label title;
    @FXML
    private Slider rslider;

    /**
     * The value callers see; its listener pushes every change into the slider and the text field.
     */
    private final DoubleProperty value;
    private final Tooltip tooltip;
    private final Delayer delayer;

    /**
     * Set whenever the slider value moves and cleared once a notification is scheduled, so a drag
     * that ends without moving notifies nothing.
     */
    private boolean sliderChanged = false;
    /**
     * Set by a key press or click on the slider; the next text change then schedules a
     * notification for changes that do not come from a drag.
     */
    boolean clickedSlider = true;
    /**
     * While true, slider moves are copied into value and the text; commitEdit clears it so its own
     * slider update does not overwrite the typed value.
     */
    private boolean syncingFromSlider = true;
    /**
     * Cleared while commitEdit rewrites the text field, so a commitEdit reached during that
     * rewrite returns at once.
     */
    private boolean canCommit = true;

    private Consumer<Boolean> changeHandler = null;
    /**
     * 0 shows real values with decimals places; 1 is integer mode, floored and shown with no
     * decimals.
     */
    private int mode = 0;
    private double minValue;
    private double maxValue;
    private double tickUnit;
    private double blockIncrement;
    private final String labelText;
    /**
     * Indexed by mode; the first entry is itself a format for a pattern, so 2 decimals yield
     * "%.2f".
     */
    private final static String[] formatPatterns = {"%%.%df", "%.0f"};
    private final static Long delayMillis = 500L;
    private int decimals;
    private int rank;
    // Cleared while the slider is set programmatically, so that committing does not notify the change handler
    private boolean notifyOnChange = true;
    /**
     * When false, listeners added through addValueListener are skipped; the pane's own slider
     * listeners keep working.
     */
    private boolean listenerEnabled = true;

    public SliderPane(final String name, final int dec, final double min, final double max, final double val, final double majorTick,
                      final double minorTick, final Integer rank, final String tipText) {
        labelText = name;
        decimals = dec;
        minValue = min;
        maxValue = max;
        tickUnit = majorTick;
        blockIncrement = minorTick;
        this.value = new SimpleDoubleProperty();
        // The start value is floored to dec places, e.g. 2.718 with dec 2 gives 2.71.
        this.value.set(roundToDecimals(val, dec));
        this.rank = rank;
        delayer = Delayer.create(this.getClass());
        if (tipText != null && tipText.length() > 0) {
            this.tooltip = new Tooltip(tipText);
            Tooltip.install(this, tooltip);
        } else {
            this.tooltip = null;
        }

        try {
            final FXMLLoader fxmlLoader = new FXMLLoader(
                    ClassLoader.getSystemResource("ralranix/resources/SliderPane.fxml"));
            // The pane is both controller and root, so the @FXML fields are filled and initialize
            // runs during load.
            fxmlLoader.setController(this);
            fxmlLoader.setRoot(this);
            fxmlLoader.load();
        } catch (final IOException exception) {
            // a pane whose layout failed to load is left empty
        }
    }

    @FXML
    private void initialize() {
        if (tooltip != null) {
            Tooltip.install(rslider, tooltip);
            Tooltip.install(title, tooltip);
        }
        // Bounds, ticks and start value come from the constructor fields because the slider exists
        // only after loading.
        rslider.setMin(minValue);
        rslider.setMax(maxValue);
        rslider.setValue(value.get());
        rslider.setShowTickMarks(true);
        rslider.setMajorTickUnit(tickUnit);
        rslider.setMinorTickCount(4);
        rslider.setBlockIncrement(blockIncrement);
        title.setText(labelText);
        val.setText(formatValue(value.get()));
        // Leaving the text field commits what was typed, the same as Enter.
        val.focusedProperty().addListener((observableValue, oldValue, newValue) -> {
            if (!newValue) {
                commitEdit(true);
            }
        });
        value.addListener((observableValue, oldValue, newValue) -> {
            rslider.setValue(newValue.doubleValue());
            val.textProperty().set(formatValue(newValue.doubleValue()));
        });
        rslider.setOnKeyPressed(event -> clickedSlider = true);
        rslider.setOnMouseClicked(event -> clickedSlider = true);
        // With AppFlags.suppressEvents set, slider moves change nothing else; otherwise each move
        // is floored and mirrored into value and text, unless commitEdit is running.
        rslider.valueProperty().addListener((observableValue, oldValue, newValue) -> {
            if (AppFlags.suppressEvents) {
                return;
            }
            sliderChanged = true;
            if (syncingFromSlider) {
                value.set(roundToDecimals(newValue.doubleValue(), decimals));
                val.setText(formatValue(value.get()));
            }
        });
        // valueChanging turns false when a drag ends; the handler is scheduled only then, so one
        // drag gives one notification rather than one per step.
        rslider.valueChangingProperty().addListener((observableValue, oldValue, newValue) -> {
            if (AppFlags.suppressEvents) {
                return;
            }
            if (!newValue && sliderChanged) {
                scheduleNotify(true);
                sliderChanged = false;
                clickedSlider = false;
            }
        });
        val.setOnAction(event -> {
            commitEdit(true);
            event.consume();
        });
        // A text change that follows a slider key press or click schedules a notification and
        // resets both flags.
        val.textProperty().addListener((observableValue, oldValue, newValue) -> {
            if (AppFlags.suppressEvents) {
                return;
            }
            if (clickedSlider && changeHandler != null) {
                sliderChanged = false;
                clickedSlider = false;
                scheduleNotify(true);
            }
        });
    }

    /**
     * Passes the handler call and its argument to the delayer with delayMillis; changeHandler is
     * read when the task runs, not when it is scheduled.
     */
    private void scheduleNotify(final Boolean arg) {
        if (AppFlags.suppressEvents) {
            return;
        }
        delayer.schedule(() -> {
            if (changeHandler != null) {
                changeHandler.accept(arg);
            }
        }, delayMillis);
    }

    /**
     * Parses the text, floors it, clamps it to the slider range and writes it to text, value and
     * slider. E.g. range 0 to 10, decimals 2, text "12.345": 12.34 is clamped to 10.0 and shown as
     * "10.00". Text that is not a number, including empty text, is replaced by the slider's
     * current value.
     */
    private void commitEdit(final boolean arg) {
        if (!canCommit) {
            return;
        }
        syncingFromSlider = false;
        try {
            double newVal = roundToDecimals(Double.parseDouble(val.getText()), decimals);
            if (newVal > rslider.getMax() || newVal < rslider.getMin()) {
                newVal = roundToDecimals(
                        Math.max(rslider.getMin(), Math.min(rslider.getMax(), newVal)),
                        decimals);
            }
            final String valueStr = formatValue(newVal);
            // The notification is scheduled before the value is written, and skipped while
            // notifyOnChange is cleared.
            if (notifyOnChange && changeHandler != null) {
                scheduleNotify(arg);
            }
            canCommit = false;
            val.setText(valueStr);
            canCommit = true;
            value.set(newVal);
            rslider.adjustValue(newVal);
        } catch (final NumberFormatException exception) {
            canCommit = false;
            value.set(roundToDecimals(rslider.getValue(), decimals));
            val.setText(formatValue(value.get()));
            canCommit = true;
        }
        syncingFromSlider = true;
    }

    /**
     * Floors rather than rounds: with dec 2, 3.149 gives 3.14 and -1.234 gives -1.24; in integer
     * mode dec is ignored and 3.9 gives 3.0.
     */
    private Double roundToDecimals(final Double x, final Integer dec) {
        if (mode == 1) {
            return Math.floor(x);
        } else {
            return BigDecimal.valueOf(x).setScale(dec, RoundingMode.FLOOR).doubleValue();
        }
    }

    /**
     * In mode 0 the pattern is first built from decimals, so 1.5 with 3 decimals becomes "1.500";
     * mode 1 prints no fractional part.
     */
    private String formatValue(final Double x) {
        String pattern = mode == 0 ? String.format(formatPatterns[mode], decimals) : formatPatterns[mode];
        return String.format(pattern, x);
    }

    /**
     * Fires an action on the text field, which runs the same commit as pressing Enter.
     */
    public final void fireAction() {
        val.fireEvent(new ActionEvent());
    }

    public final void setChangeHandler(final Consumer<Boolean> c) {
        changeHandler = c;
    }

    private boolean isIntegerMode() {
        if (mode == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Switches to mode 1 (true) or 0 (false), reformats the text from the slider value and floors
     * the stored value to the mode's places.
     */
    public final void setIntegerMode(final boolean x) {
        mode = x ? 1 : 0;
        val.setText(formatValue(rslider.getValue()));
        value.set(roundToDecimals(value.get(), decimals));
    }

    /**
     * The listener watches the slider's value, not value, and is wrapped so setListenerEnabled can
     * mute it.
     */
    public final void addValueListener(final ChangeListener<Number> arg) {
        rslider.valueProperty().addListener((observable, oldValue, newValue) -> {
            if (listenerEnabled) {
                arg.changed(observable, oldValue, newValue);
            }
        });
    }

    public final DoubleProperty valueProperty() {
        return value;
    }

    /**
     * In integer mode the value is truncated through intValue, e.g. 7.9 gives 7.0, and returned as
     * a double.
     */
    private Number currentNumber() {
        if (mode == 1) {
            return (double) value.intValue();
        } else {
            return value.getValue();
        }
    }

    /**
     * The slider listener still updates value and text while notifyOnChange is cleared.
     */
    private void setValueQuietly(final Number x) {
        notifyOnChange = false;
        rslider.setValue(x.doubleValue());
        notifyOnChange = true;
    }

    public final void setListenerEnabled(final boolean arg) {
        this.listenerEnabled = arg;
    }

    /**
     * Commits the typed text with false as the argument later given to the change handler.
     */
    public final void applyText() {
        commitEdit(false);
    }

    //-- Implementations of methods from SettingsStore and ControlNode

    @Override
    public final void setArgs(final List<String> args) {
        // Picks a background by hundreds of rank: rank 250 uses args.get(1) with its first two
        // characters dropped and "#" in front; ranks below 100 keep the default background.
        final var intNumber = rank / 100;
        if (intNumber <= 0) {
            return;
        }
        setStyle(String.format("-fx-background-color: #%s", args.get(intNumber - 1).substring(2)));
    }

    private int rankDifference(final ControlNode arg) {
        return rank - arg.getRank();
    }

    @Override
    public final Integer getRank() {
        return rank;
    }

    /**
     * Sorts panes by ascending rank; an argument that is not a ControlNode makes the cast throw
     * ClassCastException.
     */
    @Override
    public final int compareTo(final Object arg) {
        return rankDifference((ControlNode) arg);
    }
}
