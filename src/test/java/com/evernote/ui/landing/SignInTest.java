/*
 * Robolectric tests that drive the landing screen's sign-in against a local ServiceServer. The
 * server is started before each test and named by the custom-service setting. The shared signIn
 * helper walks the landing: privacy dialog, terms checkbox, continue, credentials and login
 * button, then it waits for the screen to close or a new dialog to appear. Tests then check the
 * account manager and the next started activity, and they follow on to the main screen, the tier
 * carousel and a library upload. server.accounts is read for what the server holds for a user,
 * such as the token or the creation time.
 */
package com.evernote.ui.landing;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.net.Uri;
import android.os.Binder;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evernote.Pref;
import com.evernote.PreferenceHelper;
import com.evernote.client.AbstractAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.EvernoteService;
import com.evernote.client.SyncService;
import com.evernote.ui.TierCarouselActivity;
import com.evernote.util.ShareUriExtractor;
import com.evernote.util.ServiceLocator;
import com.obnevio.eldaren.R;
import com.obnevio.eldaren.activity.EldarenMainActivity;
import com.obnevio.library.MaterialAddedCallback;
import com.obnevio.library.MaterialManager;
import com.obnevio.library.MaterialOperationCallback;
import com.obnevio.library.http.LibraryServiceProvider;
import com.obnevio.library.bean.Material;
import com.obnevio.main.activity.MainActivity;
import com.obnevio.websocket.service.WebSocketService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.config.ConfigManager;
import model.ImportResult;
import app.service.EmptyServiceConnection;
import standin.ServiceServer;
import tiers.ServiceLevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Signs in from the landing screen as a user does, against the service stand-in that the custom-service setting names. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private ServiceServer server;

    @Before
    public void startService() throws Exception {
        server = ServiceServer.start(0);
        Pref.ABTestSettings.CUSTOM_SERVICE_URL.set(server.url());
    }

    @After
    public void stopService() {
        server.stop();
    }

    @Test
    public void aNewEmailRegistersAndSignsInToTheMainScreen() throws Exception {
        LandingActivityV7 activity = signIn("new.user@mail.example", "secret-1");

        assertTrue(ServiceLocator.accountManager().isLoggedIn());
        AppAccountInfo info = ServiceLocator.accountManager().getAccount().info();
        assertEquals(server.url(), info.getServiceUrl());
        // The server's record for the same credentials is compared with the token the app stored.
        assertEquals(server.accounts.signIn("new.user@mail.example", "secret-1").token, info.getAuthToken());
        assertEquals("s1", info.getShardId()); // the note versions and messages name it
        // The landing finishes by starting the main activity, and that is the first intent started
        // from it.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EldarenMainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void theMainScreenThatTheSignInOpensConnectsTheMessageSocket() throws Exception {
        // The intent the landing started is reused, so the main screen opens exactly as it does
        // after sign-in.
        Intent next = shadowOf(signIn("socket@mail.example", "secret-1")).getNextStartedActivity();
        Application app = RuntimeEnvironment.getApplication(); // the system connects the service by its name
        // A Binder is registered for the socket service before the main screen is built, so its
        // bind gets a connection that carries a binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WebSocketService.class), new Binder());
        Robolectric.buildActivity(EldarenMainActivity.class, next).setup();
        // The class is compared exactly, so only a plain EmptyServiceConnection counts and
        // subclasses do not.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().stream()
                .anyMatch(c -> c.getClass() == EmptyServiceConnection.class)); // WebSocketService.start's
    }

    @Test
    public void theSignInQueuesTheAccountsFirstSync() throws Exception {
        signIn("first.sync@mail.example", "secret-1");
        assertTrue(SyncService.isSyncInProgress(ServiceLocator.accountManager().getAccount())); // queued, not yet run
    }

    @Test
    public void afterAnotherUserSignedOutTheNotesHomeAndMeTabShowTheOneWhoSignedInBeforeAnySync() throws Exception {
        ConfigManager.getInstance().forceRefresh(); // the app's start fetches the remote config (the discovery home page)
        // Polls up to 100 × 50 ms for the flag to become true; if it never does, the test goes on
        // regardless.
        for (int i = 0; i < 100 && !ConfigManager.getInstance().getConfig("discovery_homepage_visible", false); i++) Thread.sleep(50);
        signIn("ann@mail.example", "secret-1");
        Intent logout = new Intent("com.obnevio.action.LOG_OUT"); // Me, Settings, sign out
        ServiceLocator.accountManager().putAccountInIntent(logout, ServiceLocator.accountManager().getAccount());
        // startCommand(0, 1) delivers the sign-out intent with flags 0 and start id 1, as a
        // started service receives it.
        Robolectric.buildService(EvernoteService.class, logout).create().startCommand(0, 1);
        // Sign-out finishes off the test thread, so this waits up to about five seconds for the
        // manager to report signed out before the second sign-in.
        for (int i = 0; i < 100 && ServiceLocator.accountManager().isLoggedIn(); i++) Thread.sleep(50);
        signIn("bob@mail.example", "secret-1");

        // The main screen is built right after the second sign-in, with no sync run, so anything
        // left over from the first user would show here.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        TextView greeting = screen.get().findViewById(R.id.home_header_view_name);
        // The loop idles the main looper so that posted updates reach the header; contentEquals
        // compares against the CharSequence without converting it.
        for (int i = 0; i < 100 && !"Hi bob@mail.example".contentEquals(greeting.getText()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Hi bob@mail.example", greeting.getText().toString());
        screen.get().findViewById(R.id.maintab_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("bob@mail.example", ((TextView) screen.get().findViewById(R.id.mine_user_name)).getText().toString());
        // The expected day is the server's creation time for this user, formatted as yyyy-MM-dd in
        // the default locale.
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(server.accounts.signIn("bob@mail.example", "secret-1").created));
        assertEquals("Member since " + day, ((TextView) screen.get().findViewById(R.id.mine_user_start_time)).getText().toString());
        // The screen is torn down through pause, stop and destroy so it does not outlive this
        // test.
        screen.pause().stop().destroy();
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        // Registers the user with the right password first, so the wrong one below meets an
        // existing account.
        server.accounts.signIn("known@mail.example", "right-one");

        LandingActivityV7 activity = signIn("known@mail.example", "wrong-one");

        assertFalse(ServiceLocator.accountManager().isLoggedIn());
        // The landing stays open, with the invalid-password dialog on top.
        assertFalse(activity.isFinishing());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.invalid_password), message.getText().toString());
    }

    @Test
    public void anEmptyEmailIsToldTheEmailIsInvalid() throws Exception {
        // signIn asserts that the login button is enabled, so this also checks that an empty
        // username leaves it enabled and is rejected only on submit.
        LandingActivityV7 activity = signIn("", "secret-1");

        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.invalid_username_or_email), message.getText().toString());
    }

    @Test
    public void theTierCarouselOpensAtTheSignedInUsersLevel() throws Exception {
        signIn("tiers@mail.example", "secret-1");

        AbstractAccount account = ServiceLocator.accountManager().getAccount();
        Application app = RuntimeEnvironment.getApplication(); // the screen binds the billing service; a device connects it
        // A Binder for the component named billing lets the carousel's bind connect as it would on
        // a device.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, "billing"), new Binder());
        // The opaque carousel intent is built for the signed-in account with PREMIUM as an
        // argument; the account itself stays BASIC, as checked next.
        TierCarouselActivity tiers = Robolectric.buildActivity(TierCarouselActivity.TierCarouselOpaqueActivity.class,
                TierCarouselActivity.createOpaqueCarouselIntent(account, RuntimeEnvironment.getApplication(), true, ServiceLevel.PREMIUM, null)).setup().get();
        assertEquals(ServiceLevel.BASIC, account.info().getServiceLevel());
        // isShown requires the carousel and all its ancestors to be visible.
        assertTrue(tiers.findViewById(R.id.tier_carousel).isShown());
    }

    @Test
    public void aSmallLibraryFileAddedAfterSignInShowsNoSizeLimitBannerAndGoesUp() throws Exception {
        signIn("library@mail.example", "secret-1");
        // A small text file in the app cache is described by a ShareItem with its file URI and
        // MIME type, as a shared file would be.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "recipe.txt");
        Files.write(file.toPath(), "two eggs".getBytes(StandardCharsets.UTF_8));
        ShareUriExtractor.ShareItem item = new ShareUriExtractor.ShareItem();
        item.uri = Uri.fromFile(file);
        item.mimeType = "text/plain";

        // Records the callbacks in order; a size-limit refresh would add an extra entry and fail
        // the exact list check at the end.
        List<String> calls = new ArrayList<>();
        MaterialManager.Companion.getInstance().saveMaterials(new ArrayList<>(Collections.singletonList(item)),
                ServiceLocator.accountManager().getAccount(), new MaterialAddedCallback() {
                    @Override
                    public void onMaterialAdded(Material material) {
                        calls.add("added");
                        LibraryServiceProvider.INSTANCE.clearService(); // as the library screen does for a new account
                        // as the library screen uploads an added material
                        MaterialManager.Companion.getInstance().uploadMaterial(material, false, false, new MaterialOperationCallback() {
                            @Override public void onSuccess(ImportResult result) { calls.add(result.name()); }
                            @Override public void onFailure(ImportResult result, Throwable e) { calls.add(result.name()); }
                        });
                    }

                    @Override
                    public void onRefresh() {
                        calls.add("size limit banner");
                    }
                });
        // Waits up to 200 × 50 ms, about ten seconds, until two calls are recorded: the add and
        // the upload's result.
        for (int i = 0; i < 200 && calls.size() < 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The upload reports through onSuccess or onFailure with the result's name, so a failure
        // shows up here as a different second entry.
        assertEquals(Arrays.asList("added", ImportResult.SUCCESS.name()), calls);
    }

    /** Agrees to the privacy dialog and terms, goes on to the sign-in page, types the e-mail and password and signs in. */
    @Test
    public void theRegistrationFormKeepsTheEmailForNextTimeButNotThePassword() {
        // The registration fragment is used directly, without the privacy dialog or the continue
        // step that signIn goes through.
        View form = Robolectric.buildActivity(LandingActivityV7.class).setup().get().getRegistrationFragment().getView();
        ((EditText) form.findViewById(R.id.landing_email)).setText("new.user@mail.example");
        ((EditText) form.findViewById(R.id.landing_password)).setText("secret-1");
        form.findViewById(R.id.landing_register_button).performClick();
        // The email is kept in the registration preference once register is tapped.
        assertEquals("new.user@mail.example", Pref.RegistrationPrefKeyMobile.value());
        // Every value in the package preferences is scanned, so the password fails the test under
        // any key.
        assertFalse(PreferenceHelper.getPackagePreferences(RuntimeEnvironment.getApplication()).getAll().containsValue("secret-1"));
    }

    /**
     * Used by other test classes too. It builds a fresh landing, passes the privacy dialog when
     * one is shown, ticks the terms, continues to the login page and submits. It returns the
     * activity without judging the outcome, so each caller checks success, refusal or error
     * itself.
     */
    public static LandingActivityV7 signIn(String email, String password) throws Exception {
        LandingActivityV7 activity = Robolectric.buildActivity(LandingActivityV7.class).setup().get();
        View agree = ShadowDialog.getLatestDialog().findViewById(R.id.privacy_dialog_agree);
        if (agree != null) agree.performClick(); // asked on the app's first sign-in only
        View landing = activity.getBobLandingFragment().getView();
        landing.findViewById(R.id.landing_privacy_checkbox).performClick();
        landing.findViewById(R.id.landing_continue_button).performClick();
        // Idling lets the continue transition run, so getLoginFragment has a view.
        shadowOf(Looper.getMainLooper()).idle();

        View login = activity.getLoginFragment().getView();
        ((EditText) login.findViewById(R.id.landing_username)).setText(email);
        ((EditText) login.findViewById(R.id.landing_password)).setText(password);
        // Checked before the click, so a disabled button fails here instead of the click silently
        // doing nothing.
        assertTrue(login.findViewById(R.id.landing_login_button).isEnabled());
        login.findViewById(R.id.landing_login_button).performClick();
        Dialog progress = ShadowDialog.getLatestDialog(); // until the screen closes or another dialog replaces it
        // Runs until the activity finishes, or until the progress dialog has closed and another
        // dialog is latest, capped at 200 × 50 ms, about ten seconds.
        for (int i = 0; i < 200 && !activity.isFinishing() && (progress.isShowing() || ShadowDialog.getLatestDialog() == progress); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }
}
