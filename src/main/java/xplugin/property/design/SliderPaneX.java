/*
 * Keeps a slider, a text field and a DoubleX value holder in step, truncating values to prec
 * decimal places, or to whole numbers in integer mode. Min, max and block increment are bound both
 * ways to their DoubleX fields, and changes to min, max or prec recompute tick spacing. Slider
 * moves write the text and the value, Enter in the field parses and clamps the text, and changes
 * to the value holder update both controls. The boolean flags stop these listeners from echoing
 * each other. After a drag ends, a text commit or a value change, the optional beforeChange
 * callback is scheduled through a Delayer after 500 ms.
 */
package xplugin.property.design;

import common.BaseApp;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.function.Consumer;

import javafx.beans.property.DoubleProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.scene.control.Slider;
import javafx.scene.control.TextField;

import xmodel.util.symres.Delayer;

import xplugin.comp.input.design.Param;

public class SliderPaneX
{


    /**
     * The first entry builds a pattern from prec, so prec 2 yields "%.2f". The second is used in
     * integer mode and prints no decimals.
     */
    private static final String[] valFormat = {"%%.%df", "%.0f"};

    // -- Real fields
    private final Slider rslider;
    private final TextField val;
    private final DoubleX min;
    private final DoubleX max;
    private final DoubleX value;
    private final DoubleX blockincrement;
    private final IntegerX prec;
    private final Param param;

    private final BaseApp mainApp;

    // -- Other vars
    private Double theValue;
    /**
     * 0 means decimal mode and 1 means integer mode. It selects the valFormat entry and changes
     * how truncate rounds.
     */
    private int formatIdx = 0;
    private final Delayer delayer;
    private static final Long delay = 500L;
    private boolean sFlag = true;   // used to prevent processing of recursive slider change
    private boolean tFlag = true;   // used to prevent processing of recursive value change
    private boolean bFlag = true;   // used to prevent running before change callback
    private boolean cFlag = true;   // used to prevent running change callback
    private Consumer<Boolean> beforeChange = null;
    /**
     * sliderChanged is set by every slider value change and is consumed when a drag ends.
     * clickedSlider lets the next text change schedule the callback, and a key press or click on
     * the slider re-arms it.
     */
    private boolean sliderChanged = false;
    private boolean clickedSlider = true;


    public SliderPaneX(Slider rslider, TextField val, IntegerX prec,
            DoubleX min, DoubleX max, DoubleX value,
            DoubleX blockincrement, Param param, BaseApp mainApp)
    {
        this.rslider = rslider;
        this.val = val;
        this.prec = prec;
        this.min = min;
        this.max = max;
        this.value = value;
        this.blockincrement = blockincrement;
        this.param = param;
        this.mainApp = mainApp;
        delayer = Delayer.create(getClass());

        // For example, a value of 3.14159 with prec 2 starts as 3.14.
        theValue = truncate(value.getVal(), prec.getVal());

        initialize();
    }

    private void initialize()
    {
        rslider.setShowTickMarks(true);
        rslider.setMajorTickUnit(computeTickUnit());
        rslider.setMin(min.getVal());
        rslider.setMax(max.getVal());
        // adjustValue runs after min and max are set, so the start value is placed within the
        // slider's range.
        rslider.adjustValue(value.getVal());
        rslider.setMinorTickCount(4);
        rslider.setBlockIncrement(blockincrement.getVal());

        val.setText(formatValue(value.getVal()));

        // -- Some bindings to have consistency
        rslider.minProperty().bindBidirectional(min.getValueField().valueProperty());
        rslider.maxProperty().bindBidirectional(max.getValueField().valueProperty());
        rslider.blockIncrementProperty().bindBidirectional(blockincrement.getValueField().valueProperty());

        min.getValueField().valueProperty().addListener(new ChangeListener<Number>()
        {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue)
            {
                // After a range change, the current value is applied again so the slider position
                // is placed within the new bounds.
                rslider.adjustValue(value.getValue().doubleValue());
            }
        });

        max.getValueField().valueProperty().addListener(new ChangeListener<Number>()
        {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue)
            {
                rslider.adjustValue(value.getValue().doubleValue());
            }
        });

        max.getValueField().valueProperty().addListener(new ChangeListener<Number>()
        {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue)
            {
                rslider.setMajorTickUnit(computeTickUnit());
            }
        });

        min.getValueField().valueProperty().addListener(new ChangeListener<Number>()
        {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue)
            {
                rslider.setMajorTickUnit(computeTickUnit());
            }
        });

        prec.getValueField().valueProperty().addListener(new ChangeListener<Number>()
        {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue)
            {
                rslider.setMajorTickUnit(computeTickUnit());
            }
        });

        // -- Any key press or mouse click on the slider allows the text listener to run before change
        rslider.setOnKeyPressed(e ->
        {
            clickedSlider = true;
        });
        rslider.setOnMouseClicked(e->{
            clickedSlider = true;
        });


        rslider.valueProperty().addListener((obs, ov, nv) ->
        {
            sliderChanged = true;
            // sFlag is false while the text handler or the value holder drives the slider, so only
            // genuine slider moves write back.
            if (sFlag)
            {
                // This means that real change came from slider
                theValue = truncate(nv.doubleValue(), prec.get());
                val.setText(formatValue(theValue));
                value.setValue(theValue);


            }
        });

        // Called always when finished changing
        rslider.valueChangingProperty().addListener((obs,ov,nv)->{
            // Dragging ends when valueChanging turns false. The callback is then scheduled once,
            // and only if the value changed during the drag.
            if (!nv && sliderChanged)
            {
                sliderChanged = false;
                clickedSlider = false;
                doBeforeChange(true);
            }
        });

        // -- Value handler (On Enter)
        val.setOnAction((ActionEvent event)
            -> valChangeHandler(true)
            );

        // -- Replicates changes of the value property in the text field and in the slider
        value.valueField.valueProperty().addListener((obs, ov, nv) ->
        {
            // Both flags are lowered so the slider listener does not write back and the text
            // handler stays idle. Both reset flags are cleared so the text listener does not
            // schedule a second callback.
            tFlag = false;
            sFlag = false;
            theValue = truncate(nv.doubleValue(), prec.getVal());
            rslider.setValue(nv.doubleValue());
            val.setText(formatValue(nv.doubleValue()));
            tFlag = true;
            sFlag = true;
            clickedSlider = false;
            sliderChanged = false;
            // Skipped while bFlag is lowered, which happens during setValue.
            if (bFlag)
                doBeforeChange(true);
        });

        // -- On each text change in value (even without pressing enter)
        // the before change callback runs once if a reset is pending
        val.textProperty().addListener((obs, ov, nv) ->
        {
            // Fires on every text change, including changes made by this class. clickedSlider limits
            // it to one callback until the slider is touched again.
            if (bFlag && clickedSlider && beforeChange != null)
            {
                clickedSlider = false;
                sliderChanged = false;
                doBeforeChange(true);
            }
        });
    }

    /**
     * Schedules the method specified by beforeChange after a delay
     *
     * @param b value passed to the callback
     */
    private void doBeforeChange(Boolean b){
        // Runs after 500 ms. beforeChange is read when the task runs, not when it is scheduled.
        delayer.schedule(() -> {
            if (beforeChange != null)
                beforeChange.accept(b);
        },delay);
    }

    private void valChangeHandler(Boolean b)
    {
        // The handler is ignored while tFlag is lowered.
        if (tFlag)
        {
            sFlag = false; // this will disable auto trigger of reading from slider

            Double out;
            // -- Get the new value
            try
            {
                // For example, text "7.259" with prec 2 becomes 7.25. With a range of 0 to 5, the
                // value is clamped to 5 and then truncated again.
                double dt = truncate(Double.parseDouble(val.getText()), prec.getVal());
                if ((dt > rslider.getMax()) || (dt < rslider.getMin()))
                    dt = truncate(Math.max(rslider.getMin(), Math.min(rslider.getMax(), dt)), prec.getVal());
                out = dt;
                String format = formatValue(out);
                // Do the change
                sliderChanged = false;
                clickedSlider = false;

                // Skipped while bFlag is lowered, which happens during setValue.
                if (bFlag && beforeChange != null){
                    doBeforeChange(b);
                }
                // tFlag is lowered while the text is rewritten in its truncated form.
                tFlag = false;
                val.setText(format);
                tFlag = true;

                theValue = out;
                rslider.adjustValue(out);
                value.setValue(theValue);
            }
            catch (NumberFormatException ex)
            {
                // Text that cannot be parsed reverts to the slider's current value, truncated.
                tFlag = false;
                theValue = truncate(rslider.getValue(), prec.getVal());
                val.setText(formatValue(theValue));
                value.setValue(theValue);
                tFlag = true;
            }
            sFlag = true; // this will enable auto trigger of reading from slider
            sliderChanged = false;
            clickedSlider = false;
            doBeforeChange(b);
        }
    }

    /**
     * Truncate the value to prec. precision
     */
    private Double truncate(final Double value, final Integer prec)
    {
        // Integer mode floors the value whatever prec is.
        if (formatIdx == 1)
            return Math.floor(value);

        // For example, prec 2 turns 3.789 into 3.78, and 0.29 stays 0.29, the decimal digits being
        // cut rather than the binary fraction scaled. Flooring moves negative values down, so
        // -1.234 becomes -1.24.
        return BigDecimal.valueOf(value).setScale(prec, RoundingMode.FLOOR).doubleValue();
    }

    /**
     * Formats the double value to string
     */
    private String formatValue(Double value)
    {
        // Decimal mode builds "%.Nf" from prec, and integer mode uses the fixed pattern.
        String format = formatIdx == 0 ? String.format(valFormat[formatIdx], prec.get()) : valFormat[formatIdx];
        return String.format(format, value);
    }

    /**
     * Compute major tick unit based on maximum and minimum value
     */
    private Double computeTickUnit()
    {
        // The tick unit is a tenth of the range, but at least 0.001. For example, min 0 and max 50
        // give 5.
        return Math.max(0.001, (max.getVal().doubleValue() - min.getVal().doubleValue()) / 10);
    }

    public void fire()
    {
        // Simulates Enter, so valChangeHandler processes the current text.
        val.fireEvent(new ActionEvent());
    }

    // =========================================================================
    // == External API
    // =========================================================================
    /**
     * Sets the callback run before a change
     *
     * @param beforeChange the callback
     */
    public void setBeforeChange(Consumer<Boolean> beforeChange)
    {
        this.beforeChange = beforeChange;
    }

    public boolean isIntSlider()
    {
        if (formatIdx == 1)
            return true;
        else
            return false;
    }

    public void setIntSlider(boolean intVal)
    {
        // Switching to integer mode floors the stored value. Switching back does not restore the
        // decimals.
        formatIdx = intVal ? 1 : 0;
        rslider.setMajorTickUnit(computeTickUnit());
        val.setText(formatValue(rslider.getValue()));
        if (intVal)
        {
            value.setValue(Math.floor(value.get().doubleValue()));
        }
    }

    public void addListener(ChangeListener<Number> listener)
    {
        // The listener is wrapped so it is called only while cFlag is true.
        rslider.valueProperty().addListener((obs, ov, nv) ->
        {
            if (cFlag)
                listener.changed(obs, ov, nv);
        });
    }

    public final DoubleProperty valueProperty()
    {
        return rslider.valueProperty();
    }

    public Number getValue()
    {
        // In integer mode the fraction is dropped, but the result is still returned as a double.
        return formatIdx == 1 ? (double) theValue.intValue() : theValue.doubleValue();
    }

    public void setValue(Number nv)
    {
        // Moves the slider. Its listener, with sFlag true, updates the text and the value holder.
        bFlag = false; // will not call before change
        rslider.adjustValue(nv.doubleValue());
        bFlag = true;
    }

    public void setCFlag(boolean cFlag)
    {
        this.cFlag = cFlag;
    }

    /**
     * Gets the number of decimal places
     *
     * @return the precision
     */
    public Integer getPrec()
    {
        return prec.get();
    }

    /**
     * Synchronize slider and value field
     */
    public void synchSlider()
    {
        // Applies the current text as Enter would, but passes false to the callback.
        valChangeHandler(false);
    }




}
