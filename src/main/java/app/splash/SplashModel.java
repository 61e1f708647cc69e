/*
 * Supplies the splash bitmap and refreshes splash artwork from a server. getSplashBitmap records
 * the launch time in the SplashModel preferences and decodes the bundled logo. requestSplash
 * throttles itself using the last recorded request time and posts device, client and account
 * details as JSON on an io thread. Depending on the response, it then deletes the saved splash
 * file or starts a Glide download of the image URL for the given layout mode. That download's
 * listener saves the file and updates the same preferences, which it reaches through
 * SplashRequestCallback.
 */
package app.splash;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.evernote.Evernote;
import com.evernote.PreferenceHelper;
import com.evernote.client.ServerUrlProvider;
import com.evernote.ui.helper.ScreenUtils;
import com.evernote.util.HttpUtil;
import com.evernote.util.ServiceLocator;
import com.evernote.util.TimeUtils;
import com.google.android.exoplayer2.util.UiUtils;
import com.obnevio.eldaren.R;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.operators.observable.ObservableCreate;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import connectivity.UserAgentProvider;

import app.config.ConfigManager;
import app.worker.BuildInfo;
import logging.TaggedLogger;

class SplashModel {
    static final TaggedLogger LOG = TaggedLogger.forClass(SplashModel.class);

    /**
     * File-backed preferences that hold the request time, launch time, image version and a
     * version-check value.
     */
    SharedPreferences prefs = PreferenceHelper.getFilePreferences("SplashModel");

    public SplashModel() {
    }

    /**
     * 获取当前splash资源
     *
     * @return bitmap
     */
    public Bitmap getSplashBitmap() {

        // True while the stored check value is below 1482. That value is then stored, so later
        // calls see false.
        boolean isUpdateVersion = prefs.getInt("splash_app_version_check", 0) < 1482;
        if (isUpdateVersion) {
            prefs.edit().putInt("splash_app_version_check", 1482).apply();
        }

        if (isUpdateVersion) {
            System.currentTimeMillis();
            prefs.getLong("splash_latest_launch_time", 0L);
            ConfigManager.getInstance().getConfig("splash_force_local_res", 72).intValue();
        }

        // The launch time is written on every call.
        prefs.edit().putLong("splash_latest_launch_time", System.currentTimeMillis()).apply();

        // Decodes the bundled resource; the downloaded splash file is not read here.
        return BitmapFactory.decodeResource(Evernote.getAppContext().getResources(), R.mipmap.ic_splash_logo);
    }

    /**
     * 获取服务器返回的图片资源
     */
    public void requestSplash(int layoutMode) {
        long latestReqTime = prefs.getLong("splash_latest_req_time", 0L);
        // Skips only when TimeUtils.isSameDay accepts the last request time and it is under six
        // hours old (6 * 3600 * 1000 = 21,600,000 ms). The time is recorded only after a clear, an
        // empty URL or a saved image, not when the request is sent.
        if (TimeUtils.isSameDay(latestReqTime) && (System.currentTimeMillis() - latestReqTime) < (6 * 3600 * 1000)) {
            return;
        }
        LOG.infoWithThrowable("SplashModel : start to request splash resource.", null);

        ObservableOnSubscribe<JSONObject> onSubscribe = new ObservableOnSubscribe<JSONObject>() {
            @Override
            public void subscribe(ObservableEmitter<JSONObject> emitter) throws Exception {
                String serverUrl;
                // The account uses a custom server when it holds its own service URL.
                if (!TextUtils.isEmpty(androidx.appcompat.app.GeneralUtils.serviceUrl())) {
                    serverUrl = androidx.appcompat.app.GeneralUtils.serviceUrl();
                } else {
                    serverUrl = ServerUrlProvider.getInstance().getServiceUrl();
                }
                if (TextUtils.isEmpty(serverUrl)) {
                    // A fixed default host is used when neither source gives a URL.
                    serverUrl = "https://app.service.example";
                }
                LOG.infoWithThrowable("serverUrl is " + serverUrl, null);
                Request.Builder builder = HttpUtil.newRequest(serverUrl + "/third/marketing/getSplashScreen");

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("clientType", "android");

                // 否则以时间戳作为 deviceIdentifier
                if (UiUtils.isPrivacyPolicyAgreed()) {
                    // The Android ID is sent only after the privacy policy is agreed. Otherwise
                    // "NO-ID:" plus the current millis is sent, which changes on every request.
                    jsonObject.put("deviceIdentifier", ScreenUtils.getAndroidId());
                } else {
                    jsonObject.put("deviceIdentifier", new StringBuilder("NO-ID:").append(System.currentTimeMillis()).toString());
                }
                jsonObject.put("userAgent", UserAgentProvider.getUserAgent());
                // Sends the version saved by SplashImageListener, or "0" if no version has been
                // saved.
                jsonObject.put("imageVersion", prefs.getString("splash_img_version", "0"));
                jsonObject.put("channel", BuildInfo.getInstance(Evernote.getAppContext()).getChannel());
                jsonObject.put("appVersion", "2.9.13");

                // When logged out, both auth and userId are the literal string "null". When logged
                // in with an empty token, only auth is.
                if (ServiceLocator.accountManager().isLoggedIn()) {
                    String auth = ServiceLocator.accountManager().getAccount().getInfo().getAuthToken();
                    if (!TextUtils.isEmpty(auth)) {
                        jsonObject.put("auth", auth);
                    } else {
                        jsonObject.put("auth", "null");
                    }
                    jsonObject.put("userId", String.valueOf(ServiceLocator.accountManager().getAccount().getInfo().getUserId()));
                } else {
                    jsonObject.put("auth", "null");
                    jsonObject.put("userId", "null");
                }

                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
                builder.method("POST", body);

                try {
                    // Any failure is printed and neither onNext nor onComplete is emitted, so no
                    // preference changes and the next call tries again.
                    emitter.onNext(HttpUtil.executeForJson(builder.build()));
                    emitter.onComplete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // Both subscription and delivery use the io scheduler, so the request, onNext and the
        // Glide submit all run off the main thread.
        RxJavaPlugins.onAssembly(new ObservableCreate<>(onSubscribe))
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .subscribe(new SplashRequestCallback() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object jsonObject) {
                        JSONObject resultJSon = (JSONObject) jsonObject;
                        if (!TextUtils.isEmpty(resultJSon.toString())) {
                            // isClear 1 deletes the saved splash file and records the request
                            // time, which throttles later requests the same way a successful
                            // download does.
                            if (resultJSon.optInt("isClear", 0) == 1) {
                                prefs.edit().putLong("splash_latest_req_time", System.currentTimeMillis()).apply();
                                File splash = new File(ServiceLocator.file().getFilesDirPath(), "splash_res");
                                if (splash.exists()) {
                                    splash.delete();
                                }
                            } else {
                                JSONObject imageUrlJson = resultJSon.optJSONObject("imageUrl");
                                if (imageUrlJson != null) {
                                    String target;
                                    // layoutMode 1 picks key xl and 2 picks xxl. Mode 0, or any
                                    // other value, picks l. SplashPresenter sets the mode from the
                                    // device shape.
                                    switch (layoutMode) {
                                        default:
                                        case 0:
                                            target = imageUrlJson.optString("l");
                                            break;
                                        case 1:
                                            target = imageUrlJson.optString("xl");
                                            break;
                                        case 2:
                                            target = imageUrlJson.optString("xxl");
                                            break;
                                    }

                                    if (TextUtils.isEmpty(target)) {
                                        // An empty URL still records the request time, so the
                                        // server is not asked again within the throttle window.
                                        prefs.edit().putLong("splash_latest_req_time", System.currentTimeMillis()).apply();
                                    } else {
                                        RequestBuilder<File> builder = Glide.with(Evernote.getAppContext()).downloadOnly();
                                        builder.load(target);
                                        // this is the callback, whose splashModel field gives the
                                        // listener access to prefs. resultJSon supplies
                                        // imageVersion.
                                        builder.listener(new SplashImageListener(this, resultJSon));
                                        builder.submit();
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Observer base whose only addition is a reference to the enclosing model, which
     * SplashImageListener uses to reach the preferences.
     */
    abstract class SplashRequestCallback implements Observer {
        final SplashModel splashModel = SplashModel.this;
    }
}
