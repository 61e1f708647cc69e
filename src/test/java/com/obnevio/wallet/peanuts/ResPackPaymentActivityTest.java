package com.obnevio.wallet.peanuts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
 * with its price, Pay now places the order, the payment is refused and the screen says so.
 */
@RunWith(RobolectricTestRunner.class)
public class ResPackPaymentActivityTest {

    @Rule
    public final StandInSignIn signedIn = new StandInSignIn("ann@example.com");

    @Test
    public void thePackShowsAndItsPaymentIsRefused() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResPackPaymentActivity.class);
        ResPackPaymentActivity screen = Robolectric.buildActivity(ResPackPaymentActivity.class, intent).setup().get();
        TextView payButton = screen.findViewById(R.id.payment_button);
        String payNow = screen.getString(R.string.yx_confirm_payment);
        for (int i = 0; i < 100 && !payNow.contentEquals(payButton.getText()) && screen.findViewById(R.id.unsupport_text) == null; i++) idle();
        assertNull("no page says the pack can't be bought", screen.findViewById(R.id.unsupport_text));
        assertEquals("￥5/month", ((TextView) screen.findViewById(R.id.monthly_price_year)).getText().toString());
        assertEquals(payNow, payButton.getText().toString());

        payButton.performClick();
        TextView said = null;
        for (int i = 0; i < 100 && said == null; i++) {
            idle();
            said = screen.findViewById(R.id.unsupport_text);
        }
        assertNotNull("the screen answers the refused payment", said);
        assertEquals(screen.getString(R.string.payment_page_error), said.getText().toString());
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(50);
    }
}
