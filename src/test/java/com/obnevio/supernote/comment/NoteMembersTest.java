package com.obnevio.supernote.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.client.StandInSignIn;
import com.evernote.sharing.NewSharingPresenter;
import com.obnevio.eldaren.R;
import com.obnevio.supernote.comment.dialog.MentionListDialog;
import com.obnevio.supernote.comment.dialog.ShareToMentionMembersDialog;
import com.obnevio.supernote.comment.domain.entity.AttentionJalsaVan;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import kotlin.Unit;
import membertype.MemberType;
import standin.Accounts;

/** A note's members: whom the note is shared with, as the note's comment screens share it and list it. */
@RunWith(RobolectricTestRunner.class)
public class NoteMembersTest {

    @Rule
    public final StandInSignIn ann = new StandInSignIn("ann@mail.test");

    /** Ann shares her note with bob from the share dialog of a mention; the note's members list then shows bob. */
    @Test
    public void aNoteSharedWithBobListsHimAmongItsMembers() throws Exception {
        Accounts.User bob = ann.server.accounts.signIn("bob@mail.test", "secret");
        assertTrue(ann.sync()); // the default notebook
        assertTrue(ann.saveNote("n1", "Trip"));
        AppCompatActivity screen = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

        ShareToMentionMembersDialog share = new ShareToMentionMembersDialog();
        Bundle args = new Bundle();
        args.putString("GUID", "n1");
        args.putParcelableArrayList("RECIPIENT_UNAUTHORIZED", new ArrayList<>(Collections.singletonList(new AttentionJalsaVan(
                bob.name, bob.username, bob.id, null, MemberType.RECENT_CONTACTS, NewSharingPresenter.SharingPrivilege.READ_NOTE))));
        share.setArguments(args);
        boolean[] shared = {false};
        share.setResultCallback(ok -> {
            shared[0] = ok;
            return Unit.INSTANCE;
        });
        share.show(screen.getSupportFragmentManager(), "share");
        idle();
        share.getDialog().findViewById(R.id.share).performClick();
        for (int i = 0; i < 100 && !shared[0]; i++) idle();
        assertTrue(shared[0]);

        RecyclerView list = membersList(screen, "n1");
        assertEquals(1, list.getChildCount());
        assertEquals("bob@mail.test", ((TextView) list.getChildAt(0).findViewById(R.id.member_email)).getText().toString());
    }

    /** Bob writes to ann in the chat; the members list of her note, shared with no one, offers him among her contacts. */
    @Test
    public void bobWhoChatsWithAnnIsOfferedInHerNotesMembersList() throws Exception {
        Accounts.User bob = ann.server.accounts.signIn("bob@mail.test", "secret");
        HttpURLConnection chat = (HttpURLConnection) new URL(ann.server.url() + "/third/message-store/send").openConnection();
        chat.setRequestMethod("POST"); // as his app's chat sends it
        chat.setRequestProperty("auth", bob.token);
        chat.setDoOutput(true);
        chat.getOutputStream().write("{\"recipients\":[{\"contactId\":\"ann@mail.test\"}],\"body\":\"<msg>Hi</msg>\"}"
                .getBytes(StandardCharsets.UTF_8));
        assertEquals(200, chat.getResponseCode());
        assertTrue(ann.sync()); // the default notebook
        assertTrue(ann.saveNote("n1", "Trip"));

        RecyclerView list = membersList(Robolectric.buildActivity(AppCompatActivity.class).setup().get(), "n1");
        assertEquals(1, list.getChildCount());
        assertEquals("bob@mail.test", ((TextView) list.getChildAt(0).findViewById(R.id.member_email)).getText().toString());
    }

    /** The note's members list ("@"), shown as the note's comment screen shows it, once it lists someone. */
    private static RecyclerView membersList(AppCompatActivity screen, String guid) throws InterruptedException {
        MentionListDialog members = new MentionListDialog();
        Bundle noteArgs = new Bundle();
        noteArgs.putString("note_guid", guid);
        members.setArguments(noteArgs);
        members.show(screen.getSupportFragmentManager(), "members");
        RecyclerView list = null;
        for (int i = 0; i < 100 && (list == null || list.getChildCount() == 0); i++) {
            idle();
            list = members.getDialog() == null ? null : members.getDialog().findViewById(R.id.member_list);
        }
        return list;
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Thread.sleep(20);
    }
}
