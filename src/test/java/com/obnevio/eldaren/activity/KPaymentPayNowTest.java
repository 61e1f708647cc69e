package com.obnevio.eldaren.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.client.StandInSignIn;
import com.obnevio.eldaren.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/**
 * The membership page offers the service's plans: Upgrade now (the preselected yearly plan renews, so the terms tip
 * first) leads to Pay now, the service refuses the payment (it stays unpaid), and the failure dialog says so; opened
 * again (as Settings' Upgrade opens it), the page still shows the plan cards.
 */
@RunWith(RobolectricTestRunner.class)
public class KPaymentPayNowTest {

    @Rule
    public final StandInSignIn signedIn = new StandInSignIn("ann@example.com");

    @Test
    public void aRefusedPaymentShowsTheFailureDialog() throws InterruptedException {
        KPaymentActivity screen = Robolectric.buildActivity(KPaymentActivity.class,
                KPaymentActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), "")).setup().get();
        Fragment failure = payRefused(screen);
        assertEquals("Payment failed", ((TextView) failure.requireView().findViewById(R.id.title)).getText().toString());

        ArrayList<View> back = new ArrayList<>(); // the dialog's back icon closes it
        ((Toolbar) failure.requireView().findViewById(R.id.toolbar_back)).findViewsWithText(back, "Back", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        back.get(0).performClick();
        idle();
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("PayResultDialog"));
    }

    /** The failure dialog over a page that is re-created (a rotation, a restored process) closes. */
    @Test
    public void theFailureDialogOverARecreatedPageCloses() throws InterruptedException {
        ActivityController<KPaymentActivity> page = Robolectric.buildActivity(KPaymentActivity.class,
                KPaymentActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), "")).setup();
        payRefused(page.get());
        page.recreate();
        idle();
        assertNull(page.get().getSupportFragmentManager().findFragmentByTag("PayResultDialog"));
    }

    /** Upgrade now, the terms tip, Pay now; the service refuses, and the failure dialog shows. */
    private static Fragment payRefused(KPaymentActivity screen) throws InterruptedException {
        View upgrade = screen.findViewById(R.id.upgrade_now_container);
        for (int i = 0; i < 100 && upgrade.getVisibility() != View.VISIBLE; i++) idle();
        assertEquals("Upgrade now shows once the plans have come", View.VISIBLE, upgrade.getVisibility());
        upgrade.performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_payment_tip_btn_yes).performClick(); // the terms tip
        idle();
        DialogFragment payNow = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("TimePaymentDialog");
        payNow.requireView().findViewById(R.id.dialog_payment_btn_purchase).performClick();

        Fragment failure = null;
        for (int i = 0; i < 100 && failure == null; i++) {
            idle();
            failure = screen.getSupportFragmentManager().findFragmentByTag("PayResultDialog");
        }
        assertNotNull("the failure dialog shows", failure);
        return failure;
    }

    @Test
    public void theUpgradePageOpenedAgainShowsThePlanCards() throws InterruptedException {
        for (int opening = 1; opening <= 3; opening++) {
            ActivityController<KPaymentActivity> controller = Robolectric.buildActivity(KPaymentActivity.class,
                    KPaymentActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), "setting")).setup();
            RecyclerView plans = controller.get().findViewById(R.id.sku_list);
            // the plans come from the service in the background; Upgrade now shows from the start
            for (int i = 0; i < 100 && (plans.getChildCount() == 0 || plans.getChildAt(0).getHeight() == 0); i++) idle();
            assertTrue("opening " + opening + " shows the plan cards", plans.getChildCount() > 0 && plans.getChildAt(0).getHeight() > 0);
            controller.pause().stop().destroy();
        }
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(50);
    }
}
