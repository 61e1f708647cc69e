/*
 * Checks that EventParser picks the event type from the name and reads the JSON body into it. It
 * covers an edited-marks array (empty or not), a delete list and a ready event, and an unknown
 * name gives null.
 */
package app.eldaren.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evernote.android.ce.eldaren.DeleteMarkEvent;
import com.evernote.android.ce.eldaren.EditMarksEvent;
import com.evernote.android.ce.eldaren.MarkOfNoteBean;
import com.evernote.android.ce.eldaren.OnReadyEvent;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventParserTest {

    @Test
    public void parsesEditorEventsByName() {
        EditMarksEvent edited = (EditMarksEvent) EventParser.parse("editedMarks",
                "[{\"id\":\"m1\",\"content\":\"c\",\"updatedTime\":3}]");
        MarkOfNoteBean mark = edited.getMarks().get(0);
        assertEquals("m1", mark.getId());
        // The JSON number 3 is read back as the mark's updatedTime and compared as a Long.
        assertEquals(Long.valueOf(3), mark.getUpdatedTime());
        assertTrue(((EditMarksEvent) EventParser.parse("editedMarks", "[]")).getMarks().isEmpty());

        // DeleteMarkEvent is compared with equals, so this holds only when the parsed deleted list
        // equals ["a"] by value.
        assertEquals(new DeleteMarkEvent(Collections.singletonList("a")),
                EventParser.parse("deleteMark", "{\"deleted\":[\"a\"]}"));
        assertTrue(EventParser.parse("ready", "{}") instanceof OnReadyEvent);
        assertNull(EventParser.parse("noSuchEvent", "{}"));
    }
}
