package com.obnevio.paywall.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evernote.client.StandInSignIn;
import com.evernote.paymentNew.MultiTabPaymentActivity;
import com.evernote.paymentNew.PayTab.common.CommonPaymentFragment;
import com.google.android.material.tabs.TabLayout;
import com.obnevio.eldaren.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import tiers.ServiceLevel;

@RunWith(RobolectricTestRunner.class)
public class AiPackPayWallContainerActivityTest {

    @Rule
    public StandInSignIn signIn = new StandInSignIn("ann@example.com");

    @Test
    public void theUpgradeButtonOpensThePaymentScreen() {
        Intent intent = new Intent().putExtra("event_label", "perm_context_footer_settings");
        AiPackPayWallContainerActivity screen = Robolectric.buildActivity(AiPackPayWallContainerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The sheet is found by its fragment tag; if nothing was added under "smart_tags", the
        // cast gives null and requireView throws.
        PayWallDialog sheet = (PayWallDialog) screen.getSupportFragmentManager().findFragmentByTag("smart_tags");
        sheet.requireView().findViewById(R.id.buy).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // getNextStartedActivity takes the intent off the shadow's queue and returns null if the
        // click started nothing.
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertNotNull("a screen opens", started);
        assertEquals(MultiTabPaymentActivity.class.getName(), started.getComponent().getClassName());
    }

    /** The offer's payment screen: in each tab the user picks a pack of the stand-in's and pays; the payment is refused. */
    @Test
    public void eachPaymentTabRefusesThePackThatIsPaidFor() throws InterruptedException {
        signIn.account.getInfo().setServiceLevel(ServiceLevel.BASIC, false); // as sign-in stores the user's level
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AiPayWallController.INSTANCE.startOfferPayment(host, "summary");
        // The payment screen gets exactly the intent the controller started on the host, so it
        // keeps the extras the controller set.
        ActivityController<MultiTabPaymentActivity> payment =
                Robolectric.buildActivity(MultiTabPaymentActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        assertEquals(host.getString(R.string.yx_payment_failed), payForMonth(payment.get()));
        ((TabLayout) payment.get().findViewById(R.id.multi_tab_payment_tabs)).getTabAt(1).select();
        assertEquals(host.getString(R.string.yx_payment_failed), payForMonth(payment.get()));
        payment.pause().stop().destroy(); // the tab leaves the wallet's callbacks
    }

    /** Once the shown tab's display data has come (the yearly pack's row counts 12 months), the user picks its monthly pack and pays: the toast that follows. */
    private static String payForMonth(MultiTabPaymentActivity screen) throws InterruptedException {
        // Clearing the toasts keeps the first tab's failure toast from being read as the second
        // tab's result.
        ShadowToast.reset();
        CommonPaymentFragment tab = null;
        // Up to 100 rounds of 50 ms, about 5 s. Idling alone isn't enough because the data arrives
        // off the main thread. If the loop runs out, tab may still be null and requireView throws.
        for (int i = 0; i < 100 && (tab == null || tab.getPaymentInfo() == null); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            tab = (CommonPaymentFragment) screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            Thread.sleep(50);
        }
        View page = tab.requireView();
        assertEquals("no page covers the packs to say they can't be bought", View.GONE,
                page.findViewById(R.id.payment_container).getVisibility());
        assertEquals("the yearly pack's row", page.getContext().getString(R.string.yx_payment_twelve_month),
                ((TextView) page.findViewById(R.id.month_number_year)).getText().toString());
        // The monthly pack is selected before the pay button, so the payment is for that pack.
        page.findViewById(R.id.sku_by_month).performClick();
        page.findViewById(R.id.payment_button).performClick();
        // Same bounded poll; if no toast appears, null is returned and the caller's assertEquals
        // fails.
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return ShadowToast.getTextOfLatestToast();
    }
}
