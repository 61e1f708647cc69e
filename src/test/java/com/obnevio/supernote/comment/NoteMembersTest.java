package com.obnevio.supernote.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.client.StandInSignIn;
import com.evernote.sharing.NewSharingPresenter;
import com.evernote.sharing.profile.ProfileSharingActivity;
import com.obnevio.eldaren.R;
import com.obnevio.supernote.comment.dialog.MentionListDialog;
import com.obnevio.supernote.comment.dialog.ShareToMentionMembersDialog;
import com.obnevio.supernote.comment.domain.entity.AttentionJalsaVan;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        bobWritesToAnn();
        assertTrue(ann.sync()); // the default notebook
        assertTrue(ann.saveNote("n1", "Trip"));

        RecyclerView list = membersList(Robolectric.buildActivity(AppCompatActivity.class).setup().get(), "n1");
        assertEquals(1, list.getChildCount());
        assertEquals("bob@mail.test", ((TextView) list.getChildAt(0).findViewById(R.id.member_email)).getText().toString());
    }

    /** Bob writes to ann in the chat; the add-members screen of her space offers him among her recent contacts. */
    @Test
    public void bobWhoChatsWithAnnIsOfferedAmongTheRecentContactsOfTheAddMembersScreen() throws Exception {
        bobWritesToAnn();
        Intent opened = new Intent(RuntimeEnvironment.getApplication(), ProfileSharingActivity.class) // as the space's members list's add row opens it
                .putExtra("EXTRA_SPACE_ID", "s1").putExtra("ExtraAttachmentGuid", "n1").putExtra("EXTRA_TITLE", "Trip");
        ProfileSharingActivity screen = Robolectric.buildActivity(ProfileSharingActivity.class, opened).setup().get();
        RecyclerView recent = screen.findViewById(R.id.profile_recent_contact);
        for (int i = 0; i < 100 && (recent.getVisibility() != View.VISIBLE || recent.getChildCount() < 1); i++) idle(); // bob's row
        assertEquals(View.VISIBLE, recent.getVisibility());
        assertEquals(1, recent.getAdapter().getItemCount()); // once, though the space's screen subscribes to the answer as its super screen does
        assertEquals("bob@mail.test", ((TextView) recent.getChildAt(0).findViewById(R.id.profile_account_email)).getText().toString());
    }

    /** 25 people write to ann; the full list of her recent contacts shows a page of 20, then the other 5 and no footer row. */
    @Test
    public void allOfMoreThanAPageOfRecentContactsAreListedInTheFullList() throws Exception {
        for (int i = 0; i < 25; i++) writesToAnn("u" + i + "@mail.test");
        Intent opened = new Intent(RuntimeEnvironment.getApplication(), ProfileSharingActivity.class)
                .putExtra("EXTRA_SPACE_ID", "s1").putExtra("ExtraAttachmentGuid", "n1").putExtra("EXTRA_TITLE", "Trip");
        ProfileSharingActivity screen = Robolectric.buildActivity(ProfileSharingActivity.class, opened).setup().get();
        RecyclerView recent = screen.findViewById(R.id.profile_recent_contact);
        for (int i = 0; i < 100 && recent.getChildCount() < 1; i++) idle(); // the first page
        screen.findViewById(R.id.profile_contact_more).performClick(); // see all
        for (int i = 0; i < 200 && recent.getAdapter().getItemCount() != 25; i++) {
            recent.scrollToPosition(recent.getAdapter().getItemCount() - 1); // the footer row asks for the next page
            idle();
        }
        assertEquals(25, recent.getAdapter().getItemCount());
    }

    /** Bob, a user of his own, writes to ann in the work chat, as his app's chat sends it. */
    private void bobWritesToAnn() throws Exception {
        writesToAnn("bob@mail.test");
    }

    private void writesToAnn(String who) throws Exception {
        Accounts.User bob = ann.server.accounts.signIn(who, "secret");
        HttpURLConnection chat = (HttpURLConnection) new URL(ann.server.url() + "/third/message-store/send").openConnection();
        chat.setRequestMethod("POST");
        chat.setRequestProperty("auth", bob.token);
        chat.setDoOutput(true);
        chat.getOutputStream().write("{\"recipients\":[{\"contactId\":\"ann@mail.test\"}],\"body\":\"<msg>Hi</msg>\"}"
                .getBytes(StandardCharsets.UTF_8));
        assertEquals(200, chat.getResponseCode());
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
