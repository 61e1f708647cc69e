package com.evernote.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evernote.client.SignedInAccount;
import com.obnevio.eldaren.R;
import com.obnevio.main.activity.MainActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The quick-note card on a new user's empty All notes: once it ends, the list shows its next card, and with none left its empty state. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.evernote.messages") // a sandbox of its own: no list screen of another test, left open, counts this card's showings
public class NoteListCardTest {

    @Rule
    public final SignedInAccount signedIn = new SignedInAccount();

    private final List<ActivityController<MainActivity>> screens = new ArrayList<>();

    @After
    public void endScreens() {
        for (ActivityController<MainActivity> screen : screens) screen.pause().stop().destroy();
    }

    /** The card's close X, then the close X of each card after it, brings back the empty state. */
    @Test
    public void closingTheCardsShowsTheEmptyState() throws Exception {
        MainActivity main = notesHomeWithTheQuickNoteCard();
        closeTheShownCards(main);
        assertTrue(isEmptyStateShown(main));
    }

    /** After TURN ON the list goes on as after a close: the quick-note card, with nothing left to turn on, is not shown again. */
    @Test
    public void turnOnEndsTheCard() throws Exception {
        MainActivity main = notesHomeWithTheQuickNoteCard();
        ((ViewGroup) shownCard(main).findViewById(R.id.message_card_actions)).getChildAt(0).performClick();
        idle();
        assertFalse(shownCardTitle(main).equals(main.getString(R.string.message_card_quick_note_notification_title)));
        closeTheShownCards(main);
        assertTrue(isEmptyStateShown(main));
    }

    /** The notes home of the new user: its empty All notes shows the quick-note card, not the empty state. */
    private MainActivity notesHomeWithTheQuickNoteCard() throws Exception {
        MainActivity main = open();
        for (int i = 0; i < 100 && shownCard(main) == null; i++) idle();
        assertEquals(main.getString(R.string.message_card_quick_note_notification_title), shownCardTitle(main));
        assertFalse(isEmptyStateShown(main));
        return main;
    }

    private static boolean isEmptyStateShown(MainActivity main) {
        View empty = main.findViewById(R.id.empty_list_title);
        return empty != null && empty.isShown();
    }

    private MainActivity open() {
        screens.add(Robolectric.buildActivity(MainActivity.class).setup());
        return screens.get(screens.size() - 1).get();
    }

    /** Taps the close X of the card the list shows, and of each card it shows next (at most five). */
    private static void closeTheShownCards(MainActivity main) throws Exception {
        for (int i = 0; i < 5 && shownCard(main) != null; i++) {
            shownCard(main).findViewById(R.id.message_card_close).performClick();
            idle();
        }
    }

    /** The card the screen shows, or null. */
    private static View shownCard(View view) {
        if (view.getId() == R.id.message_card && view.isShown()) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View card = shownCard(((ViewGroup) view).getChildAt(i));
            if (card != null) return card;
        }
        return null;
    }

    private static View shownCard(MainActivity main) {
        return shownCard(main.getWindow().getDecorView());
    }

    /** The title of the card the screen shows, or "" when it shows none. */
    private static String shownCardTitle(MainActivity main) {
        View card = shownCard(main);
        return card == null ? "" : ((TextView) card.findViewById(R.id.title)).getText().toString();
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Thread.sleep(20);
    }
}
