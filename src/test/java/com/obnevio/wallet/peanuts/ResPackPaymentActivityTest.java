/*
 * Tests ResPackPaymentActivity. openedScreen launches it with an explicit intent and waits until
 * the pay button shows the confirm-payment text or an unsupport_text view appears, requiring the
 * former. The tests then check the shown per-month prices, the prices after ticking the recurring
 * box, the balance cost for the yearly plan with renewal, and the terms link. payIsRefused taps
 * Pay and waits for unsupport_text to show the refusal message.
 */
package com.obnevio.wallet.peanuts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.evernote.client.StandInSignIn;
import com.obnevio.eldaren.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The resource pack screen, opened as the template gallery opens it for a paid template: the stand-in's pack shows
 * with its price, Pay now places the order, the payment is refused and the screen says so; Renew automatically offers
 * the pack's renewing plans and their price to pay from balance, and its terms link says what it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class ResPackPaymentActivityTest {

    @Rule
    public final StandInSignIn signedIn = new StandInSignIn("ann@example.com");

    @Test
    public void thePackShowsAndItsPaymentIsRefused() throws InterruptedException {
        ResPackPaymentActivity screen = openedScreen();
        assertEquals("￥5/month", ((TextView) screen.findViewById(R.id.monthly_price_year)).getText().toString());
        payIsRefused(screen);
    }

    @Test
    public void renewingAutomaticallyOffersTheRenewingPlans() throws InterruptedException {
        ResPackPaymentActivity screen = openedScreen();
        screen.findViewById(R.id.payment_recurring_checkbox).performClick();
        assertTrue("the box stays", screen.findViewById(R.id.payment_recurring_checkbox).isShown());
        // Ticking the recurring box changes both per-month prices, to 4.5 for the yearly plan and
        // 5.5 for the monthly one.
        assertEquals("￥4.5/month", ((TextView) screen.findViewById(R.id.monthly_price_year)).getText().toString());
        assertEquals("￥5.5/month", ((TextView) screen.findViewById(R.id.monthly_price_month)).getText().toString());
        payIsRefused(screen);
    }

    @Test
    public void renewingAutomaticallyShowsTheRenewingPriceToPayFromBalance() throws InterruptedException {
        ResPackPaymentActivity screen = openedScreen();
        screen.findViewById(R.id.sku_by_year).performClick();
        screen.findViewById(R.id.payment_recurring_checkbox).performClick();
        // With the yearly SKU and renewal, 54.0 equals 12 × 4.5, the yearly renewing per-month
        // price asserted above.
        assertEquals("Pay from balance 54.0", ((TextView) screen.findViewById(R.id.balance_cost)).getText().toString());
    }

    @Test
    public void theTermsLinkSaysWhatItOpens() throws InterruptedException {
        ResPackPaymentActivity screen = openedScreen();
        TextView terms = screen.findViewById(R.id.payment_recurring_agreement);
        assertEquals("Auto-renewal terms", terms.getText().toString());
        terms.performClick();
        // The click must start an activity with ACTION_VIEW; only the action is checked, not the
        // target.
        assertEquals(Intent.ACTION_VIEW, shadowOf(screen).getNextStartedActivity().getAction());
    }

    private static ResPackPaymentActivity openedScreen() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResPackPaymentActivity.class);
        ResPackPaymentActivity screen = Robolectric.buildActivity(ResPackPaymentActivity.class, intent).setup().get();
        TextView payButton = screen.findViewById(R.id.payment_button);
        String payNow = screen.getString(R.string.yx_confirm_payment);
        // The loop ends on either outcome, so a page saying the pack can't be bought is reported
        // at once by the next assertion instead of after the full wait. contentEquals compares the
        // String with the button's CharSequence text.
        for (int i = 0; i < 100 && !payNow.contentEquals(payButton.getText()) && screen.findViewById(R.id.unsupport_text) == null; i++) idle();
        assertNull("no page says the pack can't be bought", screen.findViewById(R.id.unsupport_text));
        assertEquals(payNow, payButton.getText().toString());
        return screen;
    }

    private static void payIsRefused(ResPackPaymentActivity screen) throws InterruptedException {
        TextView payButton = screen.findViewById(R.id.payment_button);
        assertEquals(screen.getString(R.string.yx_confirm_payment), payButton.getText().toString());
        payButton.performClick();
        TextView said = null;
        // findViewById stays null until the refusal view is added, so polling for non-null waits
        // for the screen's answer, up to 100 rounds of about 50 ms.
        for (int i = 0; i < 100 && said == null; i++) {
            idle();
            said = screen.findViewById(R.id.unsupport_text);
        }
        assertNotNull("the screen answers the refused payment", said);
        assertEquals("Payment is not available right now. Please try again later.", said.getText().toString());
    }

    /**
     * Unlike the sheet test's helper, this one drains the main looper first and then sleeps,
     * giving background work 50 ms before the next check.
     */
    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(50);
    }
}
