/*
 * Checks a Gson built with EnumValueTypeAdapterFactory on a small enum. Reading accepts a
 * constant's SerializedName, its value field or its constant name, and an unknown string or JSON
 * null leaves the field null. Writing emits the annotation when there is one and the value field
 * otherwise. The Holder's String field and a write-then-read round trip check that non-enum fields
 * still go through Gson's own adapters.
 */
package com.obnevio.eldaren.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import org.junit.Test;

public class EnumValueTypeAdapterFactoryTest {

    /**
     * LOW carries both an annotation and a value while HIGH has only a value, so between them they
     * reach each lookup path.
     */
    enum Level {
        @SerializedName("lo") LOW("1"),
        HIGH("2");

        final String value;

        Level(String value) {
            this.value = value;
        }
    }

    static class Holder {
        Level level;
        String name;
    }

    private final Gson gson = new GsonBuilder()
            .registerTypeAdapterFactory(new EnumValueTypeAdapterFactory()).create();

    @Test
    public void readsEnumsByAnnotationByValueFieldOrByName() {
        assertEquals(Level.LOW, gson.fromJson("{\"level\":\"lo\"}", Holder.class).level);
        assertEquals(Level.HIGH, gson.fromJson("{\"level\":\"2\"}", Holder.class).level);
        assertEquals(Level.HIGH, gson.fromJson("{\"level\":\"HIGH\"}", Holder.class).level);
        // "3" matches no annotation, value or constant name, so the field is left null instead of
        // the read throwing.
        assertNull(gson.fromJson("{\"level\":\"3\"}", Holder.class).level);
        assertNull(gson.fromJson("{\"level\":null}", Holder.class).level);
    }

    @Test
    public void leavesOtherTypesToGsonAndReadsBackWhatItWrites() {
        Holder holder = new Holder();
        holder.level = Level.LOW;
        holder.name = "x";
        Holder read = gson.fromJson(gson.toJson(holder), Holder.class);
        assertEquals(Level.LOW, read.level);
        assertEquals("x", read.name);
    }

    @Test
    public void writesEnumsAsTheirMappedValue() {
        Holder holder = new Holder();
        holder.level = Level.LOW;
        // LOW is written as its annotation "lo", not its value "1", while HIGH falls back to its
        // value "2".
        assertEquals("{\"level\":\"lo\"}", gson.toJson(holder));
        holder.level = Level.HIGH;
        assertEquals("{\"level\":\"2\"}", gson.toJson(holder));
    }
}
