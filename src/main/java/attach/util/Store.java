/*
 * Holds a value in two stages: a current value inside a JavaFX ObjectProperty that listeners can
 * watch, and a plain pending next value. Callers stage a value with setNext and promote it with
 * update, which goes through set. Each of initialize, set and setNext can notify its own optional
 * pinger, so observers can tell initialization, current changes and staged changes apart.
 */
package attach.util;

import java.util.function.Supplier;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;

import xmodel.util.Pinger;

/**
 * Hybrid stored value.
 *
 * @param <T> Type
 */
public class Store<T> implements Cloneable, Supplier<T> {

    /** Current value bound to property */
    private ObjectProperty<T> current = new SimpleObjectProperty<T>( null );

    /** Next pending value (non-property) */
    private T next = null;

    /** Initialize pinger */
    private Pinger initializePinger = null;

    /** "Current" value pinger */
    private Pinger pinger = null;

    /** "Next" value pinger */
    private Pinger nextPinger = null;


    /** Constructor */
    public Store () {
    }

    /**
     * Constructor
     *
     * @param value Initializing value
     */
    public Store ( T value ) {
        // The value becomes both current and next, and the initialize pinger is not yet
        // registered, so nothing is pinged.
        initialize( value );
    }

    /**
     * Initialize
     *
     * @param init Initialization
     */
    public void initialize ( T init ) {
        // Sets both stages at once so a following update leaves the value unchanged; only the
        // initialize pinger is notified, not the other two.
        this.current.set( init );
        this.next = init;
        if ( this.initializePinger != null ) {
            this.initializePinger.ping();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public T get () {
        return this.current.get();
    }

    /**
     * Set
     *
     * @param value Value
     */
    public void set ( T value ) {
        // ChangeListeners on the property are notified by JavaFX before the current pinger is
        // pinged.
        this.current.set( value );
        if ( this.pinger != null ) {
            this.pinger.ping();
        }
    }

    /**
     * Get "next" value
     *
     * @return Next value
     */
    public T getNext () {
        return this.next;
    }

    /**
     * Set "next" value
     *
     * @param next Next
     */
    public void setNext ( T next ) {
        // Staging does not touch the property, so property listeners are not notified here.
        this.next = next;
        if ( this.nextPinger != null ) {
            this.nextPinger.ping();
        }
    }

    /**
     * Update current value to "next"
     *
     * @return Value
     */
    public T update () {
        // Promotion goes through set, so the current pinger and property listeners react; next
        // keeps its value and the next pinger is not pinged.
        this.set( this.getNext() );
        return this.get();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressWarnings( "unchecked" )
    public Store<T> clone () {
        try {
            // Object.clone copies fields shallowly, so the copy shares the same property object,
            // listeners and pingers with this store.
            return ( Store<T> )super.clone();
        }
        catch ( CloneNotSupportedException e ) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString () {
        // Prints the property's own toString for current and the next value, for example a null
        // next shows as "null".
        return String.format( "<%s,%s>", this.current.toString(), String.valueOf( this.next ) );
    }

    /**
     * Add change listener
     *
     * @param change Change listener
     */
    public void addListener ( ChangeListener<T> change ) {
        this.current.addListener( change );
    }

    /**
     * Set initialize pinger
     *
     * @param p Pinger
     */
    public void setInitializePinger ( Pinger p ) {
        this.initializePinger = p;
    }

    /**
     * Set pinger
     *
     * @param p Pinger
     */
    public void setPinger ( Pinger p ) {
        this.pinger = p;
    }

    /**
     * Set next pinger
     *
     * @param p Pinger
     */
    public void setNextPinger ( Pinger p ) {
        this.nextPinger = p;
    }
}
