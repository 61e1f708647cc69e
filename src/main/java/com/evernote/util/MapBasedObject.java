package com.evernote.util;

import java.util.EnumMap;
import java.util.Map;
import java.util.Set;

/**
 * A base class that allows subclasses to store values in a map and easily wrap these values
 * in methods, along with tracking with values were "set" (put as fields).  Particularly, these
 * methods were designed to allow the 'is' and 'has' methods of Thrift object to be implemented
 * in a generic fashion that won't mistake lazy loaded data from the default value.
 * <p/>
 * To add support for storing a field in this base class, define an enum that implements
 * {@link MapBasedObject.TypedField}.  Your enum should define:
 * <p/>
 * <ol>
 * <li>type(): A method that returns the {@link Class} of the type of value.</li>
 * </ol>
 * <p/>
 * In your magic getters and setters, you can interact with the stored values using the
 * {@link #setField(Enum, Object)}, {@link #getObject(Enum)}, and {@link #getObjectOrDefault(Enum, Object)}
 * methods.  You can also use the {@link #isFieldSet(Enum)} method to determine if a field was marked
 * as set for performing non default operations.
 *
 */
public abstract class MapBasedObject<FieldT extends Enum<FieldT> & MapBasedObject.TypedField, SelfT extends MapBasedObject<FieldT, SelfT>> {

    /**
     * Values live in an EnumMap, and the "set" state lives separately in flags, one bit per enum
     * ordinal. A long holds 64 bits, and Java shifts a long by only the low six bits of the count,
     * so ordinal 64 would share bit 0 with ordinal 0.
     */
    private final Map<FieldT, Object> values;
    private long flags;

    protected MapBasedObject(Class<FieldT> enumClass) {
        values = new EnumMap<FieldT, Object>(enumClass);
    }

    /**
     * Returns the 'SelfT' instance to type safe the fluent style setters
     */
    protected abstract SelfT self();

    /**
     * Null always passes. Any other value must be an instance of the field's declared type, or
     * IllegalArgumentException is thrown. Class.isInstance is false for primitive classes, so
     * type() must return a wrapper class such as Integer.class.
     */
    @SuppressWarnings("unchecked")
    private <T> T checkValueType(FieldT fieldT, T value) {
        if (value == null) {
            return null;
        }
        if (!fieldT.type().isInstance(value)) {
            throw new IllegalArgumentException(
                    "expected a " + fieldT.type() + " for field " + fieldT + " but got a " + value.getClass());
        }
        return value;
    }

    private long fieldMask(FieldT field) {
        // Example: ordinal 3 gives 1L << 3 = 8, binary 1000.
        return 1L << field.ordinal();
    }

    /**
     * Gets a boolean value for the specified field.
     *
     * @return the boolean value, or false if unset.
     */
    @SuppressWarnings("unused")
    protected final boolean getBoolean(FieldT field) {
        return getBooleanOrDefault(field, false);
    }

    /**
     * Gets a boolean value for the specified field
     *
     * @param defaultValue the default value to use if the field has not been set.
     * @return the boolean value
     */
    @SuppressWarnings("WeakerAccess")
    protected final boolean getBooleanOrDefault(FieldT field, boolean defaultValue) {
        // The default is type-checked too, so this throws for a field whose type() is not Boolean
        // even when nothing was stored.
        final Object value = values.get(field);
        return value == null ? checkValueType(field, defaultValue) : (Boolean) value;
    }

    /**
     * Gets an int value for the specified field, if it was previously set.
     *
     * @return the int value, or 0 if unset.
     */
    @SuppressWarnings({"unused", "WeakerAccess"})
    protected final int getInt(FieldT field) {
        // The boxed 0 is checked against type(), so this throws for a field not declared as
        // Integer even when it is unset.
        final Object value = values.get(field);
        return value == null ? checkValueType(field, 0) : (Integer) value;
    }

    /**
     * Gets a long value for the specified field, if it was previously set.
     *
     * @return the long value, or 0 if unset.
     */
    @SuppressWarnings({"unused", "WeakerAccess"})
    protected final long getLong(FieldT field) {
        return getLongOrDefault(field, 0);
    }

    /**
     * Gets a long value for the specified field
     *
     * @param defaultValue the default value to use if the field has not been set.
     * @return the long value
     */
    @SuppressWarnings("WeakerAccess")
    protected final long getLongOrDefault(FieldT field, long defaultValue) {
        final Object value = values.get(field);
        return value == null ? checkValueType(field, defaultValue) : (Long) value;
    }

    /**
     * Gets an object for the specified field, or null if not set
     *
     * @param <T> the strict return type of the field.
     * @return the object
     */
    @SuppressWarnings({"WeakerAccess", "unchecked"})
    protected final <T> T getObject(FieldT field) {
        final Object value = values.get(field);
        return value == null ? (T) checkValueType(field, null) : (T) value;
    }

    /**
     * Gets an object for the specified field
     *
     * @param defaultValue the default value to return if the field has not been set.
     * @param <T>          the strict return type of the field.
     * @return the object
     */
    @SuppressWarnings({"WeakerAccess"})
    protected final <T> T getObjectOrDefault(FieldT field, T defaultValue) {
        final Object value = values.get(field);
        return value == null ? checkValueType(field, defaultValue) : (T) value;
    }

    /**
     * @return true if any field is currently marked as set.
     */
    @SuppressWarnings("unused")
    public final boolean hasAnyFieldSet() {
        return flags != 0;
    }

    /**
     * @return true if the specific field is currently marked as set.
     */
    protected final boolean isFieldSet(FieldT field) {
        // Reports the flag only. A value stored with putValueUnmarked can be read but is not
        // "set", and clearFlags drops flags while keeping values.
        return (flags & fieldMask(field)) == fieldMask(field);
    }

    /**
     * Gets a set of the fields that have been previously assigned any value, whether default or not.
     */
    @SuppressWarnings({"WeakerAccess", "unused"})
    public final Set<FieldT> getFields() {
        // EnumMap's key set is a live view that changes as fields are stored. It includes unmarked
        // entries and keys stored with a null value.
        return values.keySet();
    }

    /**
     * Clears the flags tracking the "set" fields.
     */
    @SuppressWarnings({"unused", "WeakerAccess"})
    public final void clearFlags() {
        flags = 0L;
    }

    /**
     * Directly create an entry to the underlying map
     */
    @SuppressWarnings({"unused", "WeakerAccess", "unchecked"})
    protected final SelfT putValueUnmarked(FieldT field, Object value) {
        // Stores the value and clears any earlier mark, so loaded data is not mistaken for a value
        // the caller set.
        values.put(field, checkValueType(field, value));
        flags &= ~fieldMask(field);
        return (SelfT) this;
    }

    /**
     * Sets a field, and updates its flags so that the field can be queried
     * for and additional logic can be run.
     */
    protected final SelfT setField(FieldT field, Object value) {
        // Comparison uses equals, so storing an equal value over one loaded unmarked leaves the
        // field unmarked. Once marked, a field stays marked until clearFlags or putValueUnmarked,
        // even if it is set back to its earlier value.
        final Object currentValue = values.get(field);
        // only store and mark the field when the value actually changes
        if (currentValue != value &&
                (currentValue == null || value == null || !currentValue.equals(value))) {
            values.put(field, checkValueType(field, value));

            flags |= fieldMask(field);
        }
        return self();
    }

    @Override
    public String toString() {
        return "MapBasedObject{" +
                "mValues=" + values +
                '}';
    }

    /**
     * An interface which "enums" should implement to provide the information need to put things
     * into a {@link java.util.Map}.
     */
    public interface TypedField {
        Class<?> type();

    }
}
