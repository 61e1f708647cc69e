/*
 * Checks the mark adapter: an absent tags key takes the empty default, an explicit null is kept, a
 * written mark reads back equal, and JSON without an id is refused.
 */
package com.evernote.android.ce.eldaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.Moshi;

import org.junit.Test;

public class MarkOfNoteBeanJsonAdapterTest {

    private final JsonAdapter<MarkOfNoteBean> adapter = new MarkOfNoteBeanJsonAdapter(new Moshi.Builder().build());

    @Test
    public void absentTagsTakeTheDefaultButExplicitNullStaysAndWritingReadsBack() throws Exception {
        // The "extra" key has no matching field, so this read also checks that unknown names are
        // skipped rather than refused.
        MarkOfNoteBean absent = adapter.fromJson("{\"id\":\"a\",\"lang\":\"en\",\"extra\":1}");
        assertTrue(absent.getTags().isEmpty());
        assertEquals("en", absent.getLang());
        assertNull(adapter.fromJson("{\"id\":\"a\",\"tags\":null}").getTags());
        assertEquals(absent, adapter.fromJson(adapter.toJson(absent)));
    }

    @Test(expected = JsonDataException.class)
    public void missingIdIsRefused() throws Exception {
        adapter.fromJson("{\"content\":\"c\"}");
    }
}
