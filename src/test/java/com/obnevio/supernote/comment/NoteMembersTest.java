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

        MentionListDialog members = new MentionListDialog();
        Bundle noteArgs = new Bundle();
        noteArgs.putString("note_guid", "n1");
        members.setArguments(noteArgs);
        members.show(screen.getSupportFragmentManager(), "members");
        RecyclerView list = null;
        for (int i = 0; i < 100 && (list == null || list.getChildCount() == 0); i++) {
            idle();
            list = members.getDialog() == null ? null : members.getDialog().findViewById(R.id.member_list);
        }
        assertEquals(1, list.getChildCount());
        assertEquals("bob@mail.test", ((TextView) list.getChildAt(0).findViewById(R.id.member_email)).getText().toString());
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Thread.sleep(20);
    }
}
