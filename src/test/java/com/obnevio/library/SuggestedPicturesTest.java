/*
 * Each test drives the library screen's Suggested tab under Robolectric with a signed-in account,
 * opening the tab by clicking its container and then polling with waitFor, because pictures,
 * prices and payments arrive asynchronously. The searched helper types nothing: it answers the
 * search box's started-for-result screen directly with the words under "search_content". Screens
 * the app starts (picture detail, wallet) are built by hand from the intents it queued. The tests
 * cover the empty state, a free picture saved into a new note, a paid picture's paywall and
 * refused payment, a style filter, and cell height.
 */
package com.obnevio.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evernote.client.StandInSignIn;
import com.obnevio.eldaren.R;
import com.obnevio.wallet.WalletPaymentActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The library's Suggested tab searches the service's pictures by the words from its search box. */
@RunWith(RobolectricTestRunner.class)
public class SuggestedPicturesTest {

    @Rule
    public final StandInSignIn signedIn = new StandInSignIn("ann@example.com");

    /**
     * Polls at most 50 times, each time sleeping 100 ms of wall clock so background work can run,
     * then advancing the main looper by 100 ms. That gives up after about 5 seconds. It returns
     * quietly on timeout, so callers assert the condition again afterwards to get a real failure.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Opens the Suggested tab and searches for the words, as the search box's screen answers. */
    private static Activity searched(String words) throws Exception {
        Activity library = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        library.findViewById(R.id.library_container_suggest_library).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = library.findViewById(R.id.rv_water_fall);
        waitFor(() -> list.getChildCount() > 0); // the tab's first pictures show before the user searches
        // Looks for the box two parents above the list rather than from the activity, since an
        // activity-wide lookup of et_search could return My library's box instead of this tab's.
        View tab = (View) list.getParent().getParent(); // My library has its own box
        tab.findViewById(R.id.et_search).performClick();
        // The click starts the search screen for result; instead of building it, the test hands
        // back RESULT_OK with the words, as that screen returns them.
        Intent box = shadowOf(library).getNextStartedActivityForResult().intent;
        shadowOf(library).receiveResult(box, Activity.RESULT_OK, new Intent().putExtra("search_content", words));
        return library;
    }

    @Test
    public void noSuggestedPicturesShowTheEmptyState() throws Exception {
        Activity library = searched("purple");
        waitFor(() -> library.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);
        // Checking that loading and error are both gone shows that the empty layout is the only
        // state on screen, not one shown alongside a spinner or an error.
        assertEquals(View.VISIBLE, library.findViewById(R.id.empty_layout).getVisibility());
        assertEquals(View.GONE, library.findViewById(R.id.loading_progress).getVisibility());
        assertEquals(View.GONE, library.findViewById(R.id.error_layout).getVisibility());
    }

    @Test
    public void aFoundPictureOpensAndGoesToANewNote() throws Exception {
        Activity library = searched("red square");
        RecyclerView list = library.findViewById(R.id.rv_water_fall);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(1, list.getAdapter().getItemCount());
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the tap's coroutine
        // The tap only queues the detail screen's intent; the test builds that screen itself from
        // the intent so its views can be read.
        Activity detail = Robolectric.buildActivity(ThirdPartyMaterialDetailActivity.class,
                shadowOf(library).getNextStartedActivityForResult().intent).setup().get();
        TextView title = detail.findViewById(R.id.tv_material_title);
        waitFor(() -> title.getText().length() > 0);
        assertEquals("Red square", title.getText().toString());

        while (shadowOf(detail).getNextStartedActivity() != null) ; // the screens started before
        // Draining the queue first means the next started activity seen below can only come from
        // the save tap.
        detail.findViewById(R.id.save_to_note).performClick();
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        // The note's intent carries the picture as the first EXTRA_STREAM uri. Comparing that
        // file's bytes with the served resource shows the picture was downloaded whole and
        // unchanged.
        Uri picture = (Uri) shadowOf(detail).getNextStartedActivity().getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0);
        byte[] served = getClass().getResourceAsStream("/standin/third-party-materials/red-square.jpg").readAllBytes();
        assertArrayEquals(served, Files.readAllBytes(new File(picture.getPath()).toPath()));
    }

    @Test
    public void aPaidPictureShowsItsPriceAndItsPurchaseEndsAtTheWalletsRefusal() throws Exception {
        Activity library = searched("orange triangle");
        RecyclerView list = library.findViewById(R.id.rv_water_fall);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(1, list.getAdapter().getItemCount());
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the paywall
        // The price sits in the paywall dialog and only becomes visible once the price has loaded,
        // hence the wait below.
        TextView price = ShadowDialog.getLatestDialog().findViewById(R.id.pay_wall_price);
        waitFor(() -> price.getVisibility() == View.VISIBLE);
        assertEquals("Coin 9.9", price.getText().toString());

        ShadowDialog.getLatestDialog().findViewById(R.id.pay_wall_single_purchase).performClick();
        waitFor(() -> shadowOf(library).peekNextStartedActivityForResult() != null);
        // The purchase starts the wallet for result; building it from that intent lets the test
        // read its description and press pay, whose refusal surfaces as a toast.
        Activity wallet = Robolectric.buildActivity(WalletPaymentActivity.class,
                shadowOf(library).getNextStartedActivityForResult().intent).setup().get();
        assertEquals("Picture: Orange triangle", ((TextView) wallet.findViewById(R.id.wallet_payment_description)).getText().toString());
        wallet.findViewById(R.id.wallet_payment_button).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Payment failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aStylePickedFromItsListNarrowsThePictures() throws Exception {
        Activity library = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        library.findViewById(R.id.library_container_suggest_library).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = library.findViewById(R.id.rv_water_fall);
        // Five pictures make up the unfiltered first page; waiting for all of them ensures the
        // later count of one comes from the style pick and not from a page still loading.
        waitFor(() -> list.getAdapter().getItemCount() == 5);
        library.findViewById(R.id.library_graphical).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the tap's coroutine
        ListView styles = ShadowDialog.getLatestDialog().findViewById(R.id.bottom_sheet_list);
        styles.performItemClick(styles.getAdapter().getView(3, null, styles), 3, 3); // All, Photography, Illustration, Vector
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void eachPicturesCellIsAsTallAsItsPicture() throws Exception {
        Activity library = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        library.findViewById(R.id.library_container_suggest_library).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = library.findViewById(R.id.rv_water_fall);
        // The first cell is measured once it is laid out; equal heights mean the cell adds no
        // space around its picture.
        waitFor(() -> list.getChildCount() > 0);
        View cell = list.getChildAt(0);
        assertEquals(cell.findViewById(R.id.image).getHeight(), cell.getHeight());
    }
}
