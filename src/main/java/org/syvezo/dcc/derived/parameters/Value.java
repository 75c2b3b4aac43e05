package org.syvezo.dcc.derived.parameters;

import java.util.Optional;

/**
 * A parameter value as handed to {@link Derivator#put}. The value is kept as the string given and
 * read as a number only where a formula needs one, so text such as "normal" or a date-time can be
 * stored as well. A value that is a point of a series also holds the increment it was measured
 * at, e.g. a dose, a time or a date-time string.
 */
public class Value implements Comparable<Value> {

    /**
     * The increment of this value, itself held as a Value; empty for a value without increment.
     */
    public final Optional<Value> increment;

    private final String value;

    /**
     * Constructs a value without increment
     * @param value The value as a String
     */
    public Value(String value) {
        this.value = value;
        this.increment = Optional.empty();
    }

    /**
     * Constructs a value that is a point of a series
     * @param value The value as a String
     * @param increment The increment the value was measured at, as a String
     */
    public Value(String value, String increment) {
        this.value = value;
        this.increment = Optional.of(new Value(increment));
    }

    /**
     * Reads the value as a number
     * @return Double The number the value holds, null if it holds none
     */
    public Double get() {
        try {
            return Double.valueOf(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Compares two values by their numbers
     * @param o The value to compare with
     * @return int Negative, zero or positive as this value is lesser than, equal to or greater than o
     */
    @Override
    public int compareTo(Value o) {
        return get().compareTo(o.get());
    }

    /**
     * @return String The value as given
     */
    @Override
    public String toString() {
        return value;
    }
}
