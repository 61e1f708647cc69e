package com.evernote.messaging;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evernote.client.AbstractAccount;
import com.evernote.client.StandInAccounts;
import com.evernote.client.StandInSignIn;
import com.obnevio.eldaren.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * A chat's info page, opened as the thread list opens it (the composer intent of an existing thread in manage mode),
 * lists the chat's people.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageThreadInfoTest {

    @Rule
    public final StandInSignIn ann = new StandInSignIn("ann@example.com");

    @Test
    public void aChatsInfoPageListsTheOtherParticipant() throws Exception {
        AbstractAccount bob = StandInAccounts.signIn(ann.server, "bob@example.com", "secret");
        // the chat with Bob as the message sync stores it in Ann's database
        SQLiteDatabase db = ann.account.getDatabase().getWritableDatabase();
        db.execSQL("INSERT INTO identities (identity_id, contact_id, name, contact_type, user_id) VALUES (?, ?, ?, ?, ?)",
                new Object[]{1, "bob@example.com", "Bob Baker", 2, bob.getUserId()});
        db.execSQL("INSERT INTO message_thread_participants (message_thread_id, participant_id) VALUES (?, ?)", new Object[]{7, 1});

        MessageComposerIntent.ComposerIntentBuilder builder = new MessageComposerIntent.ComposerIntentBuilder(RuntimeEnvironment.getApplication());
        builder.setThreadId(7);
        builder.setManageMode(true);
        Activity thread = Robolectric.buildActivity(MessageThreadActivity.class, builder.build()).setup().get();

        await(() -> {
            ListView list = thread.findViewById(R.id.message_thread_info_list_view);
            return list != null && shows(list, "Bob Baker");
        });
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }
}
