package com.obnevio.paywall.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.evernote.client.StandInSignIn;
import com.evernote.paymentNew.MultiTabPaymentActivity;
import com.obnevio.eldaren.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
}
