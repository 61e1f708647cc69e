package com.obnevio.paywall.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.evernote.client.StandInSignIn;
import com.evernote.paymentNew.MultiTabPaymentActivity;
import com.google.android.material.tabs.TabLayout;
import com.obnevio.eldaren.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AiPackPayWallContainerActivityTest {

    @Rule
    public StandInSignIn signIn = new StandInSignIn("ann@example.com");

    @Test
    public void theUpgradeButtonOpensThePaymentScreen() {
        Intent intent = new Intent().putExtra("event_label", "perm_context_footer_settings");
        AiPackPayWallContainerActivity screen = Robolectric.buildActivity(AiPackPayWallContainerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        PayWallDialog sheet = (PayWallDialog) screen.getSupportFragmentManager().findFragmentByTag("smart_tags");
        sheet.requireView().findViewById(R.id.buy).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(screen).getNextStartedActivity();
        assertNotNull("a screen opens", started);
        assertEquals(MultiTabPaymentActivity.class.getName(), started.getComponent().getClassName());
    }

    /** The offer's payment screen: each tab shows what the stand-in offers the user (no pack on offer, so it can't be bought). */
    @Test
    public void eachPaymentTabSaysItsPackCannotBeBought() throws InterruptedException {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AiPayWallController.INSTANCE.startOfferPayment(host, "summary");
        ActivityController<MultiTabPaymentActivity> payment =
                Robolectric.buildActivity(MultiTabPaymentActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        assertEquals(host.getString(R.string.ai_pack_payment_unsupport_text), tabText(payment.get()));
        ((TabLayout) payment.get().findViewById(R.id.multi_tab_payment_tabs)).getTabAt(1).select();
        assertEquals(host.getString(R.string.super_vip_payment_unsupport_text), tabText(payment.get()));
        payment.pause().stop().destroy(); // the tab leaves the wallet's callbacks
    }

    /** The text the shown tab's page says once its display data has come (or failed). */
    private static String tabText(MultiTabPaymentActivity screen) throws InterruptedException {
        TextView text = null;
        for (int i = 0; i < 100 && text == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            text = screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container).requireView()
                    .findViewById(R.id.unsupport_text);
            if (text == null) Thread.sleep(50);
        }
        return text.getText().toString();
    }
}
