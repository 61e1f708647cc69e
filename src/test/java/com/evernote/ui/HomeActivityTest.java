/*
 * Robolectric tests of HomeActivity's launch: the first polls the main looper until a
 * PrivacyDialog shows, taps its agree button and expects EldarenMainActivity started and the home
 * screen finishing. The second runs HomeActivityWaitTask on its own thread after the ads wait has
 * ended and expects it to return rather than block.
 */
package com.evernote.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.obnevio.eldaren.R;
import com.obnevio.eldaren.activity.EldarenMainActivity;
import com.obnevio.privacy.PrivacyDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void launchShowsTheSplashThenTheMainScreenOnceThePrivacyPolicyIsAgreed() throws Exception {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, new Intent(Intent.ACTION_MAIN))
                .setup().get();
        assertNotNull(activity.findViewById(R.id.res_img));

        // The splash checks run on background threads and post back; the ads wait ends after a second.
        Dialog dialog = null;
        // Each round advances the main looper 200 ms and sleeps 50 ms so background threads can
        // post back; after 100 rounds, about 20 s of looper time, the assertion fails with no
        // dialog.
        for (int i = 0; i < 100 && dialog == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
            dialog = ShadowDialog.getLatestDialog();
        }
        assertTrue(dialog instanceof PrivacyDialog);

        dialog.findViewById(R.id.privacy_dialog_agree).performClick();
        // Runs what the click posted, so the started activity is recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EldarenMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theWaitForTheAdsEndsWhenTheAdsFlowFinishedBeforeTheWaitBegan() throws Exception {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, new Intent(Intent.ACTION_MAIN))
                .setup().get();
        // The ads wait ends after a second; the waiting task starts only afterwards, as on a busy worker thread.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

        Thread waiting = new Thread(new HomeActivityWaitTask(activity));
        // A daemon thread that never returns cannot keep the test JVM alive; join(3000) bounds the
        // wait and isAlive reports the hang.
        waiting.setDaemon(true);
        waiting.start();
        waiting.join(3000);
        assertFalse(waiting.isAlive());
    }
}
