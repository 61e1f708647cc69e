package com.obnevio.ssologin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.evernote.Pref;
import com.evernote.client.NoteStoreClient;
import com.evernote.client.StandInSignIn;
import com.obnevio.eldaren.R;
import com.obnevio.eldaren.viewmodel.YxAuthLoginViewModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import kotlin.Unit;

/** Another app asks to sign in with the signed-in user's account: Allow hands it a code that its sign-in trades for the user's token. */
@RunWith(RobolectricTestRunner.class)
public class SignInAuthorizationTest {

    @Rule
    public final StandInSignIn signIn = new StandInSignIn("ann@example.org");

    @Test
    public void allowHandsTheAskingAppACodeThatSignsInOnceAsTheUser() throws Exception {
        Pref.ABTestSettings.CUSTOM_SERVICE_URL.set(signIn.server.url()); // the custom-service setting
        Intent ask = new Intent("com.obnevio.action.SSO_LOGIN", Uri.parse("obnevio://ssologin")) // as YxSsoLoginUtil.getYxCode asks
                .setClass(RuntimeEnvironment.getApplication(), YxSsoLoginActivity.class)
                .putExtra("consumerKey", NoteStoreClient.getConsumerKey()).putExtra("appName", "Tea Diary").putExtra("appDesc", "");
        YxSsoLoginActivity screen = Robolectric.buildActivity(YxSsoLoginActivity.class, ask).setup().get();
        screen.findViewById(R.id.btn_auth).performClick();
        waitFor(screen::isFinishing);
        Intent result = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "com.obnevio.broadcast_action.sso_login_result".equals(i.getAction())).findFirst().get();
        assertEquals(0, result.getIntExtra("RESULT_CODE", -1));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), result.getPackage()); // the ask names no app of its own, so only this app may take the code

        String[] token = new String[2];
        YxAuthLoginViewModel login = new YxAuthLoginViewModel(RuntimeEnvironment.getApplication()); // the asking app's sign-in
        login.requestSsoLogin(result.getStringExtra("RESULT_DATA"), (t, ok) -> { token[0] = ok ? t : "refused"; return Unit.INSTANCE; });
        waitFor(() -> token[0] != null);
        assertEquals(signIn.account.info().getAuthToken(), token[0]);
        login.requestSsoLogin(result.getStringExtra("RESULT_DATA"), (t, ok) -> { token[1] = ok ? t : "refused"; return Unit.INSTANCE; });
        waitFor(() -> token[1] != null);
        assertEquals("refused", token[1]); // the code serves once
    }

    /** The screen still open, a second app asks: its name shows, and Allow hands the code to that app alone. */
    @Test
    public void aSecondAskWhileTheScreenIsOpenIsAnsweredToTheSecondApp() throws Exception {
        Pref.ABTestSettings.CUSTOM_SERVICE_URL.set(signIn.server.url());
        ActivityController<YxSsoLoginActivity> controller = Robolectric.buildActivity(YxSsoLoginActivity.class, ask("Tea Diary", "org.example.tea")).setup();
        controller.newIntent(ask("Book Club", "org.example.books")); // the screen is single-top: the ask reaches it
        YxSsoLoginActivity screen = controller.get();
        assertEquals(screen.getString(R.string.auth_login_associated, "Book Club"), ((TextView) screen.findViewById(R.id.tv_app_name)).getText().toString());
        screen.findViewById(R.id.btn_auth).performClick();
        waitFor(screen::isFinishing);
        Intent result = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "com.obnevio.broadcast_action.sso_login_result".equals(i.getAction())).findFirst().get();
        assertEquals(0, result.getIntExtra("RESULT_CODE", -1));
        assertEquals("org.example.books", result.getPackage());
    }

    /** An app's ask as YxSsoLoginUtil.getYxCode makes it, naming the asking app's screen. */
    private static Intent ask(String appName, String appPackage) {
        return new Intent("com.obnevio.action.SSO_LOGIN", Uri.parse("obnevio://ssologin"))
                .setClass(RuntimeEnvironment.getApplication(), YxSsoLoginActivity.class)
                .putExtra("consumerKey", NoteStoreClient.getConsumerKey()).putExtra("appName", appName).putExtra("appDesc", "")
                .putExtra("appIntent", new Intent().setClassName(appPackage, appPackage + ".MainActivity"));
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
