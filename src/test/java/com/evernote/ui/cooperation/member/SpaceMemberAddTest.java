/*
 * Two Robolectric tests of adding members to a cooperation space. The first hosts the member-list
 * fragment with the space id, item guid and title as arguments. It fires the add row's click
 * listener on that list's own adapter, then follows the started intent into the sharing screen to
 * see which fragment it shows. The second starts the sharing screen directly with the same extras,
 * confirms a typed address with Done, and checks that the address becomes a view ahead of the
 * entry until a delete key removes it.
 */
package com.evernote.ui.cooperation.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evernote.client.SignedInAccount;
import com.evernote.sharing.profile.ProfileSharingActivity;
import com.evernote.ui.EvernoteFragmentActivity;
import com.obnevio.eldaren.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A cooperation space's member list: its add row opens the add-members screen for the space's item, whose field shows
 * each address typed into it.
 */
@RunWith(RobolectricTestRunner.class)
public class SpaceMemberAddTest {

    /**
     * A JUnit rule wraps each test; both tests rely on it for the account they run under.
     */
    @Rule
    public final SignedInAccount signedIn = new SignedInAccount();

    @Test
    public void theAddRowOpensTheAddMembersScreenOnTheSpacesItem() throws Exception {
        Bundle args = new Bundle();
        args.putString("EXTRA_SPACE_ID", "s1");
        args.putString("ExtraAttachmentGuid", "n1");
        args.putString("EXTRA_TITLE", "Packing list");
        CooperationSpaceJalsaVanListFragment members = new CooperationSpaceJalsaVanListFragment();
        members.setArguments(args);
        EvernoteFragmentActivity host = Robolectric.buildActivity(EvernoteFragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its view exists for the lookup below;
        // with a plain commit, getView() would still be null here.
        host.getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, members).commitNow();

        RecyclerView list = members.getView().findViewById(R.id.profile_member_list);
        // The click is driven on the listener itself, built on the list's adapter, so no laid-out
        // child view is needed and null is passed.
        new MemberAddClickListener((CooperationSpaceJalsaVanListFragment.CooperationSpaceJalsaVanListAdapter) list.getAdapter())
                .onClick(null); // row 0
        // getNextStartedActivity pops the earliest intent the host started, so any intent started
        // before the click would be returned here instead.
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(ProfileSharingActivity.class.getName(), opened.getComponent().getClassName());
        // Only the space id is checked on the intent; the guid and title reach the screen that is
        // built below from this same intent.
        assertEquals("s1", opened.getStringExtra("EXTRA_SPACE_ID"));

        // The screen's presenter shares the item (its guid and title).
        ProfileSharingActivity screen = Robolectric.buildActivity(ProfileSharingActivity.class, opened).setup().get();
        // getMainFragment shows which fragment the sharing screen chose from the extras it was
        // given.
        assertTrue(screen.getMainFragment() instanceof CooperationSpaceStartSharingFragment);
    }

    @Test
    public void anAddressConfirmedWithDoneShowsInTheFieldTillBackspaceRemovesIt() {
        // Built by hand with the same three extras, so this test does not depend on the member
        // list.
        Intent opened = new Intent(RuntimeEnvironment.getApplication(), ProfileSharingActivity.class) // as the add row opens it
                .putExtra("EXTRA_SPACE_ID", "s1").putExtra("ExtraAttachmentGuid", "n1").putExtra("EXTRA_TITLE", "Packing list");
        ProfileSharingActivity screen = Robolectric.buildActivity(ProfileSharingActivity.class, opened).setup().get();
        EditText entry = screen.findViewById(R.id.bubble_field_edit_text);
        entry.setText("bob@mail.test");
        // IME_ACTION_DONE sends the same action as the keyboard's Done key, which is what turns
        // the typed text into a recipient.
        entry.onEditorAction(EditorInfo.IME_ACTION_DONE);
        ViewGroup row = (ViewGroup) entry.getParent(); // the rows of the field (top_layout's)
        assertEquals(2, row.getChildCount()); // the recipient, then the entry
        assertEquals("bob@mail.test", ((TextView) row.getChildAt(0)).getText().toString());
        // isShown also requires every ancestor to be visible, so the recipient must really be on
        // screen, not just attached.
        assertTrue(row.getChildAt(0).isShown());

        // With the recipient just added, one delete key-down removes it, leaving the entry as the
        // row's only child.
        entry.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertEquals(1, row.getChildCount());
        assertEquals(entry, row.getChildAt(0));
    }
}
