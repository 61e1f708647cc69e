/*
 * Runs the phone binding flow end to end and then the two actions that depend on it. A collected
 * web page is saved through the network repository. The bind screen is then filled with a number
 * and the code held in the standin.otp system property, and its submit must finish the screen with
 * RESULT_OK. After that, the share pre-check must reach its callback rather than stop with a share
 * status, and the export to a note must bring the export state to 1. Background results are
 * awaited by polling that idles the main looper between sleeps.
 */
package com.obnevio.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.evernote.Evernote;
import com.evernote.android.room.entity.Solvira;
import com.evernote.android.room.types.KollectionType;
import com.evernote.client.StandInSignIn;
import com.obnevio.eldaren.R;
import com.obnevio.eldaren.export.viewmodel.ExportViewModel;
import com.obnevio.eldaren.repository.SolviraDetailViewModel;
import com.obnevio.eldaren.repository.network.SolviraOperateNetRepository;
import com.obnevio.login.LoginUtils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** Binds a phone number on the bind screen (as settings' phone row opens it); the item's share and export then go on. */
@RunWith(RobolectricTestRunner.class)
public class PhoneBindingTest {

    @Rule
    public final StandInSignIn signIn = new StandInSignIn("binder@example.org");

    /**
     * Removes the code property after each test so it cannot carry over into another test in the
     * same JVM.
     */
    @After
    public void clearCode() {
        System.clearProperty("standin.otp");
    }

    @Test
    public void aBoundNumberLetsACollectedItemBeSharedAndExportedToANote() throws Exception {
        System.setProperty("standin.otp", "135790"); // the code the service sends, as the user reads it
        Context app = Evernote.getAppContext();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities validated = ShadowNetworkCapabilities.newInstance(); // a working connection, as on a device
        shadowOf(validated).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // Registers the capabilities for whatever network getActiveNetwork() returns, so a
        // capability check on the active network sees the VALIDATED flag.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), validated);
        // Builds a web-page item with a fresh guid; both the item save and its content save must
        // succeed, because the share and export later look the item up by that guid.
        Solvira.SolviraBuilder builder = new Solvira.SolviraBuilder();
        builder.setGuid(Evernote.generateUuid());
        builder.setTitle("Bread");
        builder.setType(KollectionType.WEB_PAGE);
        Solvira page = builder.build();
        SolviraOperateNetRepository items = new SolviraOperateNetRepository();
        assertTrue(items.saveSolvira(page).isSuccess());
        assertTrue(items.saveContent(page.getGuid(), "<p>Flour, water, salt.</p>", new ArrayList<>(), page).isSuccess());

        Activity bind = Robolectric.buildActivity(BindMobileActivity.class, LoginUtils.createPhoneNumberIntent(app, "eldaren"))
                .setup().get();
        ((EditText) bind.findViewById(R.id.mobile)).setText("13912345678");
        // The label before the tap is kept so the wait can notice the countdown changing it once
        // the code has been sent.
        TextView sendCode = bind.findViewById(R.id.send_code);
        String ask = sendCode.getText().toString();
        sendCode.performClick();
        waitFor(() -> !sendCode.getText().toString().equals(ask)); // the resend countdown starts once the code is sent
        ((EditText) bind.findViewById(R.id.sms_code)).setText("135790");
        bind.findViewById(R.id.submit).performClick();
        // A successful bind finishes the screen; its result code is then read from the activity
        // shadow.
        waitFor(bind::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());

        // The share (and the export in its dialog) checks the number first.
        SolviraDetailViewModel detail = new SolviraDetailViewModel();
        // A one-element array lets the callback record that it ran, since a lambda may capture
        // only effectively final locals.
        boolean[] shared = new boolean[1];
        detail.executeBeforeShareItem(page.getGuid(), response -> {
            shared[0] = true;
            return kotlin.Unit.INSTANCE;
        });
        // The wait ends either when the callback ran or when the view model posts any share
        // status; a status without the callback means the share stopped, and that status goes into
        // the failure message.
        waitFor(() -> shared[0] || detail.getShareStatus().getValue() != null);
        assertTrue("share stopped with " + detail.getShareStatus().getValue(), shared[0]);

        ExportViewModel export = new ExportViewModel();
        export.requestExportToYXNote(page.getGuid());
        // Integer.valueOf(1).equals(...) avoids an unboxing failure while the LiveData still holds
        // no value.
        waitFor(() -> Integer.valueOf(1).equals(export.getStateLiveData().getValue()));
        assertEquals(Integer.valueOf(1), export.getStateLiveData().getValue());
    }

    /**
     * Polls up to 100 times, sleeping 50 ms and then running every task queued on the main looper;
     * it returns quietly when the rounds run out, leaving the following assertion to report the
     * failure.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
