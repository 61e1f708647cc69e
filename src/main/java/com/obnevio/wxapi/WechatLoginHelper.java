/*
 * Drives WeChat sign-in and account binding for the landing screens by building signed JSON
 * requests to the server's /third/auth/v1 endpoints. It runs them as RxJava Singles on the
 * computation scheduler and delivers the replies on the main thread. addSignature and its sort
 * helpers share a static buffer, so signing is synchronized. verifyAuthCode stores the server's
 * session id in a static field that startCreateAccount later passes on, so verification must
 * succeed first. QR-code polling reschedules itself until the reply code is 200, 201, 202 or 404.
 */
package com.obnevio.wxapi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.evernote.android.edam.EDAMHashUtil;
import com.evernote.client.EvernoteService;
import com.evernote.client.NoteStoreClient;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.EvernotePreferenceActivity;
import com.evernote.ui.helper.ScreenUtils;
import com.evernote.ui.landing.WechatCreateWithMobileFragment;
import com.evernote.ui.landing.WechatQrcodeActivity;
import com.evernote.util.Base64Codec;
import com.evernote.util.PhoneAuthUtil;
import com.evernote.util.ServiceLocator;
import com.evernote.util.ToastUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.obnevio.eldaren.R;
import com.obnevio.login.LoginWechatCreateAccountActivity;

import io.reactivex.internal.operators.single.SingleFromCallable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.plugins.RxJavaPlugins;

import io.reactivex.Single;

import app.rx.RxSchedulers;

import userstore.LoginStatus;

public class WechatLoginHelper extends registration.RegistrationPresenter {

    WechatCreateWithMobileFragment mobileFragment;
    WechatQrcodeActivity qrcodeActivity;

    /**
     * Keeps the fragment both for the presenter base and as mobileFragment, which
     * checkPhoneLoginStatus uses for errors and dialogs; qrcodeActivity stays null until
     * setQrcodeActivity is called.
     */
    public WechatLoginHelper(WechatCreateWithMobileFragment fragment) {
        super(fragment);
        mobileFragment = fragment;
        phoneLoginClient = new registration.PhoneLoginClient();
    }

    /**
     * Shared by every helper instance: written by verifyAuthCode on codes 200 and 202, read by
     * startCreateAccount, and null until then.
     */
    static String sessionId;

    private static final logging.TaggedLogger LOGGER = logging.TaggedLogger.forClass(WechatLoginHelper.class);

    static logging.TaggedLogger getLogger() {
        return LOGGER;
    }

    /**
     * Uses the signed-in account's host when there is one, otherwise the host provider's default,
     * with the service URL prefix in front; the request code appends its endpoint paths to this.
     */
    static String getBaseUrl() {
        return ServiceLocator.accountManager().getAccount().isLoggedIn()
                ? EvernoteService.getUrlPrefix() + ServiceLocator.accountManager().getAccount().getAccountInfo().getServiceHost()
                : EvernoteService.getUrlPrefix() + com.evernote.ui.helper.ServiceHostProvider.getInstance().getHost();
    }

    /**
     * 签名使用的一些参数
     */
    public static final int DEFAULT_FLAG = 0;
    /** Key of the WeChat auth code, as the verifyWechatAuth body names it. */
    public static final String VERIFICATION_CODE = "verificationCode";
    /**
     * Scratch text for the signature, rebuilt by each addSignature call and filled by
     * appendSortedParams; it must only be touched inside the synchronized addSignature so
     * concurrent signings don't interleave.
     */
    static StringBuffer signBuffer;
    registration.PhoneLoginClient phoneLoginClient;

    /**
     * 拼接key和等号
     */
    private static void appendSignParam(String parent, String key) {
        // Writes key= for top-level keys and parent.key= for nested ones, both lowercased, e.g.
        // parent reqAuth and key deviceId give reqauth.deviceid=; the caller appends the value
        // with no separator between pairs.
        if (TextUtils.isEmpty(parent)) {
            signBuffer.append(key.toLowerCase() + "=");
        } else {
            signBuffer.append(parent.toLowerCase() + "." + key.toLowerCase() + "=");
        }
    }

    /**
     * Adds a reqAuth object to body and signs everything body holds at that moment; the signature
     * goes into reqAuth only after hashing, so it is not part of its own input, and callers must
     * finish filling body first.
     */
    public static synchronized void addSignature(JSONObject body) throws JSONException {

        JSONObject auth = new JSONObject();

        auth.put("deviceId", ScreenUtils.getAndroidId());
        auth.put("deviceDesc", ScreenUtils.getDeviceDescription());
        // The nonce lies between 0 and 999999 inclusive.
        auth.put("nonce", new Random().nextInt(1000000));
        // credential is the trimmed base64 of consumerKey:consumerSecret; in the signed text it is
        // replaced by the raw key and secret.
        auth.put("credential", Base64Codec.encodeBase64(NoteStoreClient.getConsumerKey() + ":" + NoteStoreClient.getConsumerSecret()).trim());

        body.put("reqAuth", auth);

        // A fresh buffer keeps text from an earlier signing out of this one.
        signBuffer = new StringBuffer();
        appendSortedParams(body, null);
        // Worked example: a body with authToken t gives authtoken=t, then reqauth.consumerkey=K,
        // reqauth.consumersecret=S, reqauth.devicedesc=..., reqauth.deviceid=... and
        // reqauth.nonce=N, run together; that string is hashed and converted by bytesToHex.
        String signature = EDAMHashUtil.bytesToHex(EDAMHashUtil.hash(signBuffer.toString()));
        auth.put("signature", signature);
    }

    /**
     * Nothing is sent until subscription; a null platform keeps that field out of the body.
     */
    public static Single<JSONObject> checkBindStatus(String authToken) throws Exception {
        return RxJavaPlugins.onAssembly(
                new SingleFromCallable<>(new CheckBindStatusTask(authToken, null)));
    }

    /**
     * Same request, with a platform field added when platform is non-empty.
     */
    public static Single<JSONObject> checkBindStatusForPlatform(String authToken, String platform) throws Exception {
        return RxJavaPlugins.onAssembly(new SingleFromCallable<>(
                new CheckBindStatusTask(authToken, platform)));
    }

    /**
     * Creates a new account for the WeChat sign-in session; written like the other auth calls
     * (signed JSON body, path named after the call). The reply carries content.authToken.
     */
    public static Single<JSONObject> createUserBySession(final String sessionId) {
        // Unlike the task classes, failures are not caught here, so the Single emits an error
        // instead of an empty object.
        return Single.fromCallable(new java.util.concurrent.Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                JSONObject body = new JSONObject();
                body.put("sessionId", sessionId);
                // Signed after sessionId is set, so that field is covered.
                addSignature(body);
                okhttp3.Request.Builder builder = com.evernote.util.HttpUtil.newRequest(getBaseUrl() + "/third/auth/v1/createUserBySession");
                builder.method("POST", okhttp3.RequestBody.create(
                        okhttp3.MediaType.parse("application/json; charset=utf-8"), body.toString()));
                return com.evernote.util.HttpUtil.executeForJson(builder.build());
            }
        });
    }


    /**
     * Runs UnbindUserTask for authToken in the background and hands its JSON to callback on the
     * main thread; errors go to RxJava's missing-error handler, not to callback.
     */
    public void queryAccount(String authToken, final WechatCallback callback) {

        RxJavaPlugins.onAssembly(new SingleFromCallable<>(new UnbindUserTask(this, authToken)))
                .subscribeOn(RxSchedulers.computationScheduler())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer() {
                    @Override
                    public void accept(Object json) throws Exception {
                        callback.onResult((JSONObject) json);
                    }
                }, io.reactivex.internal.functions.Functions.ON_ERROR_MISSING);
    }


    /**
     * 对参数进行排序
     */
    private static void appendSortedParams(JSONObject jsonObject, String parent) {
        // Writes the object's key=value pairs in sorted key order, descending into nested objects,
        // so the signed text doesn't depend on the order keys were put.
        Iterator<?> it = jsonObject.keys();
        // 排序
        Comparator<Object> c = new Comparator<Object>() {
            @Override
            public int compare(Object o1, Object o2) {
                // Plain case-sensitive String order, so deviceDesc comes before deviceId because
                // 'D' sorts before 'I'.
                return ((String) o1).compareTo((String) o2);
            }
        };
        List<String> list = new ArrayList<>();
        while (it.hasNext()) {
            String key = it.next().toString();
            // The two expanded names sort with the other keys, so inside reqAuth they land before
            // deviceDesc.
            if (key.equals("credential")) {// credential 在签名中展开为 consumerKey 和 consumerSecret
                list.add("consumerKey");
                list.add("consumerSecret");
            } else {
                list.add(key);
            }
        }

        Collections.sort(list, c);
        for (int i = 0; i < list.size(); i++) {
            String key = list.get(i);
            // These values come from NoteStoreClient, not the JSON, since the body holds only the
            // encoded credential.
            if (key.equals("consumerKey")) {
                appendSignParam(parent, key);
                signBuffer.append(NoteStoreClient.getConsumerKey());
            } else if (key.equals("consumerSecret")) {
                appendSignParam(parent, key);
                signBuffer.append(NoteStoreClient.getConsumerSecret());
            } else {
                Object value = jsonObject.opt(key);
                // A nested object writes no pair of its own; its fields get key as their prefix,
                // and only the direct parent's name is used, not a full path.
                if (value instanceof JSONObject) {
                    appendSortedParams((JSONObject) value, key);//对字段的字段进行排序
                } else {
                    appendSignParam(parent, key);
                    // Values go in as their string form, e.g. nonce 42 becomes reqauth.nonce=42.
                    signBuffer.append(value);
                }
            }
        }
    }


    /**
     * Returns false only for an empty number, after showing the not-found error; otherwise it
     * returns true at once, meaning the lookup has started, and the outcome arrives later through
     * the callback.
     */
    public boolean checkPhoneLoginStatus(final String phoneNumber, Context context) {
        if (TextUtils.isEmpty(phoneNumber)) {
            mobileFragment.getHostActivity().showLoginError(mobileFragment.getString(R.string.landing_not_found_mobile_phone));
            return false;
        }

        // The dialog can't be cancelled by touch or back, so the user waits for the lookup
        // callback, which dismisses it.
        final ProgressDialog waitingDialog = new ProgressDialog(context);
        waitingDialog.setMessage(context.getResources().getString(R.string.processing));
        waitingDialog.setIndeterminate(true);
        waitingDialog.setCanceledOnTouchOutside(false);
        waitingDialog.setCancelable(false);
        waitingDialog.show();

        phoneLoginClient.checkLoginStatus(phoneNumber, new registration.LoginStatusCallback() {

            @Override
            public void onLoginStatus(userstore.LoginInfo loginStatus) {
                try {
                    // Dismiss is wrapped so a failure there doesn't stop the status handling
                    // below.
                    waitingDialog.dismiss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // errorType picks exactly one outcome; 2, the invalid-number error, stays whenever
                // nothing below matches, e.g. any status other than NOT_FOUND or PASSWORD.
                int errorType = 2;
                LoginStatus status = loginStatus.getLoginStatus();
                // NOT_FOUND with a plain not-found phone gives 1, which goes on to
                // submitMobileNumber; a number used for two-factor gives 5.
                if (status.equals(LoginStatus.NOT_FOUND)) {
                    if (PhoneAuthUtil.isPhoneNotFound(loginStatus)) {
                        errorType = 1;
                    } else if (PhoneAuthUtil.isPhoneNotFoundTwoFactorInUse(loginStatus)) {
                        errorType = 5;
                    }
                } else if (status.equals(LoginStatus.PASSWORD)) {
                    // For PASSWORD the not-found checks come first and win with 6; otherwise the
                    // identity type picks 3, 4 or 7, e.g. an EMAIL identity gives 4 and dialog
                    // 985.
                    if (PhoneAuthUtil.isPhoneNotFound(loginStatus) || PhoneAuthUtil.isPhoneNotFoundTwoFactorInUse(loginStatus)) {
                        errorType = 6;
                    } else if (loginStatus.getIdentityInfo() != null && loginStatus.getIdentityInfo().getIdentity() != null
                            && loginStatus.getIdentityInfo().getIdentity().getType() == userstore.IdentityType.PHONE_NUMBER) {
                        errorType = 3;
                    } else if (loginStatus.getIdentityInfo() != null && loginStatus.getIdentityInfo().getIdentity() != null
                            && loginStatus.getIdentityInfo().getIdentity().getType() == userstore.IdentityType.EMAIL) {
                        errorType = 4;
                    } else if (loginStatus.getIdentityInfo() != null && loginStatus.getIdentityInfo().getIdentity() != null
                            && loginStatus.getIdentityInfo().getIdentity().getType() == userstore.IdentityType.USERNAME) {
                        errorType = 7;
                    }
                }

                switch (errorType) {
                    case 1:
                        mobileFragment.submitMobileNumber();
                        break;
                    case 2:
                        mobileFragment.getHostActivity().showLoginError(mobileFragment.getString(R.string.landing_not_found_mobile_phone));
                        Tracker.trackEvent("account_signup", "show_wechat_signup_dialog",
                                "invalid_phone_number", null);
                        break;
                    case 3:
                        mobileFragment.getHostActivity().betterShowDialog(984);
                        break;
                    case 4:
                        mobileFragment.getHostActivity().betterShowDialog(985);
                        break;
                    case 5:
                        mobileFragment.getHostActivity().betterShowDialog(986);
                        Tracker.trackEvent("account_signup", "show_wechat_signup_dialog",
                                "used_as_2fa", null);
                        break;
                    case 6:
                        mobileFragment.getHostActivity().betterShowDialog(987);
                        Tracker.trackEvent("account_signup", "show_wechat_signup_dialog",
                                "username_phone_conflict", null);
                        break;
                    case 7:
                        mobileFragment.getHostActivity().betterShowDialog(985);
                        break;

                    default:
                        break;
                }

                // Runs after every outcome, including those with no other action.
                mobileFragment.getHostActivity().hideGenericProgressDialog();
            }
        });
        return true;
    }

    /**
     * Fetches the session state once, delivers it on the main thread 2 s after it is ready and
     * acts on its code; only 401 and unlisted codes (a missing code reads as 0) post a
     * QrcodePollTask 5 s later, so 200, 201, 202 and 404 end the polling.
     */
    public void pollQrcodeStatus(final WechatQrcodeActivity.QrcodeCallback callback) {

        RxJavaPlugins.onAssembly(new SingleFromCallable<>(new LoginStatusTask(this)))
                .subscribeOn(RxSchedulers.computationScheduler())
                .delay(2L, TimeUnit.SECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer() {
                    @Override
                    public void accept(Object json) throws Exception {
                        final JSONObject jsonObject = (JSONObject) json;
                        switch (jsonObject.optInt("code")) {
                            case 200:
                                // The user-store login runs in the background and only gets a null
                                // check; the token reaches callback at once, without waiting for
                                // that login.
                                RxJavaPlugins.onAssembly(new SingleFromCallable<>(new FetchAuthUserTask(WechatLoginHelper.this, jsonObject)))
                                        .subscribeOn(RxSchedulers.computationScheduler())
                                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                        .subscribe(new LoginResultConsumer(WechatLoginHelper.this), io.reactivex.internal.functions.Functions.ON_ERROR_MISSING);
                                String authToken = jsonObject.optJSONObject("content").optString("authToken");
                                callback.onAuthToken(authToken);
                                break;
                            case 404:
                                // 404 restarts WeChat login only when an activity was set through
                                // setQrcodeActivity.
                                if (qrcodeActivity != null) {
                                    qrcodeActivity.startWechatLogin();
                                }
                                break;
                            // 202 has no break: after onAccepted it falls into 201, which ends
                            // without another poll.
                            case 202:
                                if (callback != null) {
                                    callback.onAccepted();
                                }
                            case 201:
                                break;
                            case 401:
                            default:
                                // new Handler() binds to the current thread's looper, here the
                                // main thread because of observeOn.
                                new Handler().postDelayed(new QrcodePollTask(WechatLoginHelper.this, callback), 5000L);
                                break;
                        }
                    }
                }, io.reactivex.internal.functions.Functions.ON_ERROR_MISSING);
    }


    /**
     * Sends the WeChat code for verification and maps the reply code onto bindCallback on the main
     * thread; each failing path reports wechat_operation_fail, but only while bindCallback has a
     * Context.
     */
    public void verifyAuthCode(final WechatBindCallback bindCallback, String code) {
        try {

            RxJavaPlugins.onAssembly(new SingleFromCallable<>(new VerifyWechatAuthTask(code)))
                    .subscribeOn(RxSchedulers.computationScheduler())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new io.reactivex.functions.Consumer() {
                        @Override
                        public void accept(Object json) throws Exception {
                            JSONObject jsonObject = (JSONObject) json;
                            switch (jsonObject.optInt("code")) {
                                case 200:
                                    // Both 200 and 202 store the session id for
                                    // startCreateAccount; 200 passes the whole reply to onSuccess,
                                    // 202 calls onAccountNotFound.
                                    sessionId = jsonObject.optJSONObject("content").optString("sessionId");
                                    bindCallback.onSuccess(jsonObject);
                                    break;
                                case 202:
                                    sessionId = jsonObject.optJSONObject("content").optString("sessionId");
                                    bindCallback.onAccountNotFound();
                                    break;
                                case 404:
                                    Tracker.trackEvent("account_login", "show_wechat_login_dialog",
                                            "session_expired", null);
                                    if (bindCallback.getContext() != null) {
                                        bindCallback.onError(bindCallback.getContext().getString(R.string.wechat_operation_fail));
                                    }
                                    break;
                                // Also reached when the task caught a network error and returned
                                // an empty object, whose code reads as 0.
                                default:
                                    if (bindCallback.getContext() != null) {
                                        bindCallback.onError(bindCallback.getContext().getString(R.string.wechat_operation_fail));
                                    }
                            }
                        }
                    }, new io.reactivex.functions.Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // Errors here come out of the task itself, e.g. a JSONException while
                            // building or signing the body.
                            if (bindCallback.getContext() != null) {
                                bindCallback.onError(bindCallback.getContext().getString(R.string.wechat_operation_fail));
                            }
                            throwable.printStackTrace();
                        }
                    });
        } catch (Exception ex) {
            // 失败
            if (bindCallback.getContext() != null) {
                // Catches failures thrown while assembling or subscribing, before the request
                // runs.
                bindCallback.onError(bindCallback.getContext().getString(R.string.wechat_operation_fail));
            }
            ex.printStackTrace();
        }
    }

    /** Unbinds the WeChat account from [authToken]'s account (the unbind request of queryAccount). */
    public void unbindWechat(String authToken, WechatCallback callback) {
        queryAccount(authToken, callback);
    }

    /**
     * Same shape as queryAccount but runs BindUserTask; the reply JSON reaches callback on the
     * main thread.
     */
    public void fetchBindInfo(final String authToken, final WechatCallback callback) {

        RxJavaPlugins.onAssembly(new SingleFromCallable<>(new BindUserTask(this, authToken)))
                .subscribeOn(RxSchedulers.computationScheduler())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer() {
                    @Override
                    public void accept(Object json) throws Exception {
                        callback.onResult((JSONObject) json);
                    }
                }, io.reactivex.internal.functions.Functions.ON_ERROR_MISSING);
    }

    /**
     * Runs LoginStatusTask once, with no delay or repeat unlike pollQrcodeStatus, and hands the
     * raw reply to callback.
     */
    public void fetchSessionState(final WechatCallback callback) {
        RxJavaPlugins.onAssembly(new SingleFromCallable<>(new LoginStatusTask(this)))
                .subscribeOn(RxSchedulers.computationScheduler())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer() {
                    @Override
                    public void accept(Object json) throws Exception {
                        callback.onResult((JSONObject) json);
                    }
                }, io.reactivex.internal.functions.Functions.ON_ERROR_MISSING);
    }


    /**
     * Needs verifyAuthCode to have stored a session id first, otherwise the extra is null; the
     * result returns to activity under request code 1027.
     */
    public void startCreateAccount(Activity activity) {
        String accountUsername = sessionId;
        int noResult = LoginWechatCreateAccountActivity.NO_RESULT;
        Intent intent = new Intent(activity, LoginWechatCreateAccountActivity.class);
        intent.putExtra("sessionId", accountUsername);
        activity.startActivityForResult(intent, 1027);
    }

    /**
     * Lets pollQrcodeStatus restart WeChat login on code 404; without it that code does nothing.
     */
    public void setQrcodeActivity(WechatQrcodeActivity activity) {
        qrcodeActivity = activity;
    }

    /**
     * Checks for WeChat the same two ways as WechatApiHolder.isWxAppInstalled, shows an install
     * toast if it is missing, and otherwise asks WeChat for user-info authorization; the progress
     * view is hidden either way.
     */
    public void launchWechatAuth(ProgressContextView pcv) {
        IWXAPI wxapi = WechatApiHolder.getWxApi();
        Context context = pcv.getContext();
        boolean wxAppInstalled = wxapi.isWXAppInstalled();
        if (!wxAppInstalled) {
            wxAppInstalled = ScreenUtils.isPackageInstalled(context, "com.tencent.mm");
        }
        if (!wxAppInstalled) {
            // Settings screens get their own wording of the not-installed message.
            if (context instanceof EvernotePreferenceActivity) {
                ToastUtils.showWithGravity(R.string.wechat_not_installed_account_preference,
                        1, 0);
            } else {
                ToastUtils.showWithGravity(R.string.wechat_please_install,
                        1, 0);
            }
        }
        if (wxAppInstalled) {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_login_example_app";
            // The request goes through the shared API instance, registered when first created.
            WechatApiHolder.getWxApi().sendReq(req);
        }
        pcv.hideProgress();
    }
}
