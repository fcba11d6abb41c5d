/*
 * Records a sequence of values for a named object and exposes it as a trail. Construction
 * registers a plain BBCode through the NLAttach and sets its supplier to hand back this builder.
 * Each add makes the value current and appends it to the trail; reset returns to the initial value
 * and empties the trail, re-adding the initial value when include was set.
 */
package attach.util;

import attach.nl.NLAttach;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import xmodel.project.rt.comp.Trailable;

import ralranix.app.bbox.BBCode;
import ralranix.bbox.BoxKinds;
import ralranix.bbox.ValueSupplier;

/**
 * Utility for simple iteration updates for mutable NL objects.
 *
 * @param <T> Value type
 */
public class TrailBuilder<T> implements Supplier<T>, Trailable<T> {

    /** BBCode reference */
    private final BBCode bbcode;

    /** Initial value */
    private final T initial;

    /** Current */
    private T current;

    /** Trail of values */
    private final ArrayList<T> trail = new ArrayList<>();

    /** Include initial value */
    private final boolean include;

    /**
     * Constructor
     *
     * @param name    Name
     * @param initial Initial
     * @param attach  NLAttach
     */
    public TrailBuilder ( String name, T initial, NLAttach attach ) {
        this( name, initial, attach, false );
    }

    /**
     * Constructor
     *
     * @param name Name
     * @param initial Initial
     * @param attach Attach
     * @param include Include
     */
    public TrailBuilder ( String name, T initial, NLAttach attach, boolean include ) {
        // A plain-kind BBCode is looked up or created under the given name; its supplier is
        // overwritten below.
        this.bbcode = attach.getBBCode( name, BoxKinds.Kind.Plain.value );
        this.initial = initial;
        this.current = initial;

        this.include = include;
        if ( include ) {
            // With include set, the trail starts with the initial value, so after two adds it
            // holds three entries.
            this.trail.add(initial);
        }

        // create new anonymous supplier
        this.bbcode.valueSupplier = new ValueSupplier<TrailBuilder<?>>() {
            @Override
            public TrailBuilder<?> get () {
                // The supplier returns the builder itself, so the box sees later adds and resets
                // without re-registration.
                return TrailBuilder.this;
            }
        };
    }

    /**
     * Reset to initialized starting value
     */
    public void reset () {
        this.trail.clear();
        // Mirrors the constructor so a reset builder matches a freshly built one.
        this.current = initial;
        if ( include ) {
            this.trail.add(initial);
        }
    }

    /**
     * Add current value to trail
     *
     * @param current Current value
     */
    public void add ( T current ) {
        this.current = current;
        this.trail.add( current );
    }

    @Override
    public List<T> getTrail () {
        // Returns the internal list itself, so callers see later additions and a modification by
        // them changes this trail.
        return trail;
    }

    @Override
    public T get () {
        return current;
    }
}
