package com.evernote.ui.landing;

import android.app.Dialog;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Nullable;

import com.evernote.EvernoteComponent;
import com.evernote.Pref;
import com.evernote.android.firebase.FirebaseHelper;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.client.AbstractAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.EvernoteService;
import com.evernote.client.ClientUtils;
import com.evernote.client.NoteStoreClient;
import com.evernote.client.UserAccountInfo;
import com.evernote.android.edam.EDAMHashUtil;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.helper.BootstrapManager;
import com.evernote.ui.helper.ScreenUtils;
import com.evernote.ui.helper.SessionHelper;
import com.evernote.util.PhoneAuthUtil;
import com.evernote.util.ServiceLocator;
import com.obnevio.discoveryinxiang.util.UserProfileManager;
import com.obnevio.wxapi.WechatCallback;
import com.google.android.gms.common.api.GoogleApiClient;
import com.obnevio.eldaren.R;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.rx.RxSchedulers;
import bootstrap.BootstrapInfo;
import component.ComponentRegistry;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import release.ReleaseType;
import shard.ShardUrls;
import userstore.AuthenticationResult;
import userstore.UserStoreClient;

/**
 * Base of the sign-in / sign-up screen: keeps the current auth page, the keyboard state and the
 * shared error and progress dialogs that the landing fragments use.
 */
public abstract class LandingActivity extends BetterFragmentActivity implements BootstrapHost, SsoLoginHost, AuthPageNavigator,
        com.evernote.util.RootLayoutHelper.SoftKeyboardListener, com.evernote.ui.widget.AutofillCallback {

    /** Set while a Wechat login is running, across landing instances. */
    public static boolean mWechatLoginLoading = false;

    /** Whether the running Wechat login was started from the one-click login. */
    public static boolean isWechatLoginFromOneClick = false;

    /** Login error dialog: shows msDialogMessage. */
    protected static final int LOGIN_ERROR_DIALOG = 977;

    /** Registration error dialog: shows msDialogMessage. */
    protected static final int REGISTRATION_ERROR_DIALOG = 1052;

    protected static final int GENERIC_PROGRESS_DIALOG = 978;

    ReleaseType mReleaseType;
    FirebaseHelper mPlayServicesResolver;
    PluralFormatter mPlurr;

    /** Started with the "reauth" extra: the saved account must sign in again. */
    protected boolean mReauth;
    protected boolean mIsKeyboardVisible;
    protected boolean mHideKeyboardOnTransition;
    protected boolean mLoggingInFromSmartLockCredentials;
    protected boolean mbIsExited;
    protected InputMethodManager mInputManager;
    protected GoogleApiClient mSmartLockClient;
    protected BaseAuthFragment mCurrentFragment;
    protected String bootstrapError;
    /** The OpenID answer waiting to be linked to the account the user signs in to; see startOpenIdAssociation. */
    protected String openIdAssociationExtra;
    /** Set once the system autofills the e-mail field; the e-mail field's watcher reads it. */
    protected boolean mEmailAutofilled;

    @Override
    public void onAutofill(android.util.SparseArray<android.view.autofill.AutofillValue> values) {
        if (values != null && values.get(R.id.landing_email) != null) {
            mEmailAutofilled = true;
        }
    }

    @Override
    public boolean hasAutofilledEmail() {
        return mEmailAutofilled;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        EvernoteComponent component = ComponentRegistry.instance.get(this, EvernoteComponent.class);
        new LandingActivityMembersInjector(() -> ReleaseType.CURRENT, component::firebaseComponent, component::pluralFormatter).injectMembers(this);
        super.onCreate(savedInstanceState);
        mReauth = getIntent().getBooleanExtra("reauth", false);
        initUI(savedInstanceState);
        getBootstrapInfo(); // at once, so the pages' sign-in buttons need not wait for the screen's poll
    }

    @Override
    protected void onDestroy() {
        mbIsExited = true;
        super.onDestroy();
    }

    /** Builds the screen; called from onCreate. */
    protected abstract void initUI(Bundle savedInstanceState);

    public Context getContext() {
        return this;
    }

    public BaseAuthFragment getCurrentFragment() {
        return mCurrentFragment;
    }

    @Override
    public void setCurrentFragment(BaseAuthFragment fragment) {
        mCurrentFragment = fragment;
    }

    public boolean isDoingWechatLogin() {
        return mWechatLoginLoading;
    }

    /** Records the keyboard state and passes it on to the current page. */
    public boolean onSoftKeyboardStateChanged(boolean visible) {
        mIsKeyboardVisible = visible;
        final BaseAuthFragment f = getCurrentFragment();
        if (f != null) {
            f.onSoftKeyboardStateChanged(visible);
        }
        return false;
    }

    public void onActionBarHomeIconClicked() {
        onBackPressed();
    }

    @Override
    public String getBootstrapError() {
        return bootstrapError;
    }

    /** The text under the sign-up button; the base shows the given text. */
    protected String getDisclaimerText(String text) {
        return text;
    }

    public boolean validateEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    @Override
    public boolean showFragment(String name) {
        return showFragment(name, null);
    }

    /** The base has no pages of its own, so it shows nothing; subclasses map tags to pages. */
    public boolean showFragment(String tag, @Nullable Bundle args) {
        return false;
    }

    @Override
    public boolean showErrorIfNoNetwork(int message) {
        if (ScreenUtils.isNetworkUnreachable(this)) {
            showLoginError(getString(message));
            return true;
        }
        return false;
    }

    public void showLoginError(String message) {
        msDialogMessage = message;
        betterShowDialog(LOGIN_ERROR_DIALOG);
    }

    public void showRegisterError(String message) {
        msDialogMessage = message;
        betterShowDialog(REGISTRATION_ERROR_DIALOG);
    }

    @Override
    public void showGenericProgressDialog() {
        betterShowDialog(GENERIC_PROGRESS_DIALOG);
    }

    @Override
    public void hideGenericProgressDialog() {
        betterRemoveDialog(GENERIC_PROGRESS_DIALOG);
    }

    /** Emails of the accounts signed in on this device before, comma separated. */
    @Override
    public String getUsedEmailList() {
        List<String> emails = new ArrayList<>();
        for (AbstractAccount account : ServiceLocator.accountManager().getAccounts()) {
            String email = account.getInfo().getEmail();
            if (validateEmail(email) && !emails.contains(email)) {
                emails.add(email);
            }
        }
        return TextUtils.join(",", emails);
    }

    /** Email addresses of the device's accounts, comma separated. */
    @Override
    public String getDeviceEmailList() {
        List<String> emails = new ArrayList<>();
        for (Account account : AccountManager.get(this).getAccounts()) {
            if (validateEmail(account.name) && !emails.contains(account.name)) {
                emails.add(account.name);
            }
        }
        return TextUtils.join(",", emails);
    }

    /**
     * Asks for the bootstrap answer; the answer of this session (see SessionHelper) comes back
     * through {@link #handleBootstrapResult} with status 1, or status 0 when there is none yet.
     * No bootstrap service is asked: the session's answer, once made, offers the one profile of
     * the service host that sign-in uses (ServiceHostProvider), or of the app's own (China) service, which a custom
     * service stands for.
     */
    @Override
    public void getBootstrapInfo() {
        BootstrapManager.getInstance().setLoading(true);
        if (SessionHelper.getInstance().getAccountProfile() == null) {
            SessionHelper.getInstance().setAccountProfile(new com.evernote.client.BootstrapHelper.AccountProfile(
                    new BootstrapInfo(java.util.Collections.singletonList(
                            com.evernote.ui.helper.ServiceHostProvider.getCustomServiceUrl() != null ? ClientUtils.CHINA_SERVICE
                                    : com.evernote.ui.helper.ServiceHostProvider.getInstance().getHost()))));
        }
        final Intent result = new Intent();
        result.putExtra("status", SessionHelper.getInstance().getAccountProfile() != null ? 1 : 0);
        runOnUiThread(new Runnable() { // the screen's poll asks from its own thread; the answer updates views
            @Override
            public void run() {
                handleBootstrapResult(result);
            }
        });
    }

    @Override
    public boolean hasValidBootstrapInfo() {
        BootstrapManager.BootstrapData data = BootstrapManager.getInstance().getBootstrapData();
        BootstrapInfo info = data == null ? null : data.info;
        return info != null && info.getProfiles() != null && !info.getProfiles().isEmpty();
    }

    public boolean hasBootstrapInfoAndEmails() {
        return hasValidBootstrapInfo() && !TextUtils.isEmpty(getDeviceEmailList());
    }

    /**
     * The registration pages need the bootstrap answer; asks for it again. A phone sign-up that the phone page saved
     * (Pref.REGISTRATION_*, its flag still false) then goes on: the number, its code and password create the account,
     * or sign in to the number's account, and the token that answers signs in.
     */
    @Override
    public void requestRegistrationUrls() {
        getBootstrapInfo();
        String mobile = Pref.REGISTRATION_MOBILE.value();
        if (TextUtils.isEmpty(mobile) || Pref.REGISTRATION_FLAG.value()) {
            return;
        }
        Pref.REGISTRATION_FLAG.set(Boolean.TRUE);
        PhoneAuthUtil.createAccountWithPhone(mobile, Pref.REGISTRATION_CAPTCHA.value(), Pref.REGISTRATION_PASSWORD.value(), false, null)
                .subscribeOn(RxSchedulers.ioScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object reply) {
                        JSONObject result = (JSONObject) reply;
                        String token = result.optString("authenticationToken");
                        if (!TextUtils.isEmpty(token)) {
                            NoteStoreClient.LoginParams params = new NoteStoreClient.LoginParams();
                            params.authToken = token;
                            loginAction(params);
                        } else {
                            hideGenericProgressDialog();
                            showRegisterError(getString(result.has("errors") ? R.string.txt_tip_error_wrong_sms_code
                                    : R.string.network_is_unreachable));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable error) {
                        Pref.REGISTRATION_FLAG.set(Boolean.FALSE);
                        hideGenericProgressDialog();
                        showRegisterError(getString(R.string.network_is_unreachable));
                    }
                });
    }

    /** Status 1 takes the session's answer; otherwise the error (extra "error") is kept. */
    public void handleBootstrapResult(Intent result) {
        BootstrapManager manager = BootstrapManager.getInstance();
        manager.setLoading(false);
        if (result != null && result.getIntExtra("status", 0) == 1) {
            bootstrapError = null;
            manager.setStatus(BootstrapManager.STATUS_OK);
            manager.refresh();
        } else {
            bootstrapError = result == null ? null : result.getStringExtra("error");
            manager.setStatus(BootstrapManager.STATUS_FAILED);
        }
    }

    /** The user chose another service profile: the bootstrap answer is read again. */
    protected void onActionBootstrapProfileSelectionChanged() {
        BootstrapManager.getInstance().refresh();
    }

    /**
     * Status 1 with an account attached signs in; otherwise the page shown is asked, and the error
     * (extra "error") is shown when it does not take the result.
     */
    public boolean handleLoginResult(Intent intent) {
        hideGenericProgressDialog();
        if (intent.getIntExtra("status", 0) == 1) {
            AbstractAccount account = ServiceLocator.accountManager().getAccountFromIntent(intent);
            if (account != null) {
                handleLoginSuccess(account, false);
                return true;
            }
        }
        BaseAuthFragment fragment = getCurrentFragment();
        if (fragment instanceof LoginResultHandler && ((LoginResultHandler) fragment).handleLoginResult(intent)) {
            return true;
        }
        String error = intent.getStringExtra("error");
        if (!TextUtils.isEmpty(error)) {
            showLoginError(error);
        }
        return false;
    }

    /**
     * Signs in off the main thread: the token of a finished web or SSO login (else the entered name
     * and password) goes to the user store; on success the account, over the user's own stored
     * info, is added to the AccountManager. The answer goes to handleLoginResult, which goes on with
     * the account or shows the error.
     */
    @Override
    public void loginAction(final NoteStoreClient.LoginParams params) {
        final String host = com.evernote.ui.helper.ServiceHostProvider.getInstance().getHost();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Intent result = new Intent();
                try {
                    UserStoreClient client = EDAMHashUtil.createUserStoreClient(host, getCacheDir());
                    String token = params.authToken != null ? params.authToken : params.yxToken;
                    AuthenticationResult auth = token != null ? client.authenticateWithToken(token)
                            : client.authenticate(params.username, params.password,
                            NoteStoreClient.getConsumerKey(), NoteStoreClient.getConsumerSecret());
                    AbstractAccount account = UserAccountInfo.newAccount(auth.getUserId());
                    AppAccountInfo info = account.getInfo();
                    info.setUserId(auth.getUserId());
                    info.setUsername(auth.getUsername());
                    info.setAuthToken(auth.getAuthenticationToken(), false);
                    info.setServiceHost(host);
                    info.setUserStoreUrl(EvernoteService.getUrlPrefix() + host + "/edam/user", false);
                    info.setNoteStoreUrl(auth.getNoteStoreUrl(), false);
                    info.setWebPrefixUrl(auth.getWebApiUrlPrefix(), false);
                    // The user's shard, as the web API prefix names it (.../shard/<shardId>), for the calls that take it.
                    String shardId = ShardUrls.getShardId(auth.getWebApiUrlPrefix());
                    if (shardId != null) info.setShardId(shardId);
                    // The signed-in user's level and limits, which the tier screens and uploads read, and the
                    // creation time that the Me tab tells, stored as the sync stores them.
                    userstore.User user = client.fetchUser(auth.getAuthenticationToken());
                    com.evernote.client.SyncService.updateUser(EvernoteService.getSession(account), LandingActivity.this, user, account);
                    if (user.getAccountLimits() != null) info.setAccountLimits(user.getAccountLimits());
                    ServiceLocator.accountManager().setActiveAccount(account);
                    ServiceLocator.accountManager().putAccountInIntent(result, account);
                    result.putExtra("status", 1);
                } catch (com.evernote.thrift.transport.TTransportException e) {
                    result.putExtra("error", getString(R.string.network_is_unreachable));
                } catch (tiers.UserException e) {
                    // The user store did not take the name and password (or the token).
                    result.putExtra("error", getString(R.string.invalid_password));
                } catch (Exception e) {
                    result.putExtra("error", getString(R.string.unknown_error));
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!mbIsExited) {
                            handleLoginResult(result);
                        }
                    }
                });
            }
        }).start();
    }

    protected void handleLoginSuccess(AbstractAccount account, boolean isEnableOptimizedProfile) {
        handleFinishLoginSuccess();
    }

    public void handleFinishLoginSuccess() {
        SessionHelper.getInstance().setLoggedOut(false);
        exitActivityOnSuccessfulLogin();
    }

    /**
     * Closes the screen with RESULT_OK. Opened as the task's only screen (the main screen finishes when it finds no
     * account), it opens the main screen first, so that the signed-in user lands there. The account's first sync is
     * queued as the launcher's screen queues it on the next start.
     */
    @Override
    public void exitActivityOnSuccessfulLogin() {
        setResult(RESULT_OK);
        if (isTaskRoot() && getCallingActivity() == null) {
            startActivity(new Intent(this, com.obnevio.eldaren.activity.EldarenMainActivity.class));
        }
        com.evernote.util.SyncUtils.getInstance().onAccountChanged(ServiceLocator.accountManager().getAccount());
        // The signed-in user's own profile (the notes home's greeting, the Me tab's name), fetched as the app's start does.
        if (UserProfileManager.isLoggedIn() && app.config.ConfigManager.getInstance().getConfig("discovery_homepage_visible", false)) {
            UserProfileManager.getInstance().fetchUserProfile();
        }
        finish();
    }

    /**
     * An OpenID sign-in matched an account that is not linked to it yet: the OpenID answer (extra)
     * is kept and the login page opens, so that signing in links the two.
     */
    public void startOpenIdAssociation(String openIdExtra) {
        openIdAssociationExtra = openIdExtra;
        showFragment(getLoginTag());
    }

    /** Request code of the reset-password web page. */
    protected static final int RESET_PASSWORD_REQUEST = 1062;

    /** Opens the service's reset-password page for the entered name (or e-mail when no name). */
    @Override
    public void resetPasswordAction(String name, String email) {
        launchResetPasswordWebActivity(email, name, RESET_PASSWORD_REQUEST);
    }

    /**
     * Opens the reset-password page of the service host in a web screen; its result comes back to
     * onActivityResult under requestCode. The page path is named like the service's other
     * ".action" pages.
     */
    @Override
    public boolean launchResetPasswordWebActivity(String email, String name, int requestCode) {
        String login = TextUtils.isEmpty(name) ? email : name;
        android.net.Uri uri = android.net.Uri.parse(com.evernote.client.EvernoteService.getUrlPrefix()
                + com.evernote.ui.helper.ServiceHostProvider.getInstance().getHost() + "/ForgotPassword.action"
                + (TextUtils.isEmpty(login) ? "" : "?username=" + android.net.Uri.encode(login)));
        startActivityForResult(com.evernote.ui.WebActivity.createIntent(this, uri), requestCode);
        return true;
    }

    /** Signs the active account out: it is dropped and the session is marked logged out. */
    @Override
    public void logoutAction() {
        AbstractAccount account = ServiceLocator.accountManager().getAccount();
        ServiceLocator.accountManager().removeAccount(account);
        SessionHelper.getInstance().setLoggedOut(true);
    }

    /** Binds the signed-in account to WeChat; the screens that offer WeChat override it. */
    protected void bindAccountWithWechat(WechatCallback callback) {
    }

    /** WeChat returned its auth code; the screens that offer WeChat sign-in override it. */
    protected void onWechatCodeReturned(String code) {
    }

    @Override
    protected Dialog buildDialog(int id) {
        switch (id) {
            case LOGIN_ERROR_DIALOG:
                return buildErrorDialog(getString(R.string.error), msDialogMessage, getString(R.string.ok), true);
            case REGISTRATION_ERROR_DIALOG:
                return buildErrorDialog(getString(R.string.register_error), msDialogMessage, getString(R.string.ok), true);
            case GENERIC_PROGRESS_DIALOG:
                return buildProgressDialog(getString(R.string.please_wait), false);
            default:
                return super.buildDialog(id);
        }
    }
}
