/*
 * Tests MapBasedObject's change tracking through a minimal subclass keyed by a two-constant enum
 * whose constants declare their value classes. Values put unmarked can be read but are not flagged
 * as set; setField flags a field only when the new value differs from the stored one; clearFlags
 * drops the flags but keeps the values; and a value of the wrong class is refused.
 */
package com.evernote.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MapBasedObjectTest {

    /**
     * Each constant carries the class its values must have; the wrong-type test relies on setField
     * checking it.
     */
    enum Field implements MapBasedObject.TypedField {
        NAME(String.class), COUNT(Integer.class);

        private final Class<?> type;

        Field(Class<?> type) {
            this.type = type;
        }

        @Override
        public Class<?> type() {
            return type;
        }
    }

    /**
     * Hands Field.class to the base class and returns itself from self(), matching the second type
     * parameter Obj.
     */
    static class Obj extends MapBasedObject<Field, Obj> {
        Obj() {
            super(Field.class);
        }

        @Override
        protected Obj self() {
            return this;
        }
    }

    @Test
    public void onlyChangedValuesAreMarkedAsSet() {
        Obj obj = new Obj();
        assertNull(obj.getObject(Field.NAME));
        // An int field never set reads as 0 rather than failing on a missing value.
        assertEquals(0, obj.getInt(Field.COUNT));

        obj.putValueUnmarked(Field.NAME, "loaded");
        assertEquals("loaded", obj.getObject(Field.NAME));
        assertFalse(obj.isFieldSet(Field.NAME));

        // Setting the same value that was loaded unmarked counts as no change, so no field is
        // flagged.
        obj.setField(Field.NAME, "loaded");
        assertFalse(obj.hasAnyFieldSet());

        obj.setField(Field.COUNT, 3);
        assertTrue(obj.isFieldSet(Field.COUNT));
        assertFalse(obj.isFieldSet(Field.NAME));
        assertEquals(3, obj.getInt(Field.COUNT));

        obj.clearFlags();
        assertFalse(obj.hasAnyFieldSet());
        assertEquals(3, obj.getInt(Field.COUNT));
    }

    @Test(expected = IllegalArgumentException.class)
    public void valueOfTheWrongTypeIsRefused() {
        // COUNT declares Integer, so the String "3" is refused with IllegalArgumentException
        // rather than converted.
        new Obj().setField(Field.COUNT, "3");
    }
}
