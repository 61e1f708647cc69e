/*
 * Exercises JsonBuilder's chained calls: a nested builder becomes a nested JSON object,
 * putOptional drops a null value but keeps a non-null one, singleJson makes a one-key object, and
 * a null key makes singleJson throw.
 */
package com.evernote.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonBuilderTest {

    @Test
    public void buildsNestedObjectsAndSkipsNullOptionals() throws Exception {
        // The builder itself, not its JSON, is passed to put, and it comes out as an object under
        // inner.
        JsonBuilder inner = JsonBuilder.create().put("id", 7);
        JSONObject json = JsonBuilder.create()
                .put("name", "n")
                .put("inner", inner)
                .putOptional("missing", null)
                .putOptional("present", true)
                .getJson();

        assertEquals(7, json.getJSONObject("inner").getInt("id"));
        assertFalse(json.has("missing"));
        assertEquals(true, json.getBoolean("present"));
        assertEquals("{\"k\":\"v\"}", JsonBuilder.singleJson("k", "v").toString());
    }

    @Test(expected = RuntimeException.class)
    public void nullKeyFails() {
        // Any RuntimeException subclass satisfies the expected clause.
        JsonBuilder.singleJson(null, "v");
    }
}
