/*
 * Splash screen shown at app start that decides when to move on to EldarenMainActivity. onCreate
 * builds the splash views, asks SplashPresenter for a bitmap, starts the account and sync engines
 * after 1.5 s, and then either continues the launch at once or leaves it to the network checks
 * that onStart sets up in createSplashTasks (OEM refresh and landing messages, cut off after 5 s).
 * resumeMainLaunchFlow runs once per instance. It either hands off to a worker task until the ads
 * flow is done, or goes on to the privacy dialog or the main screen. adsFlowDone and the static
 * notifyLock carry the "ads done" signal from the skip buttons and the splash timer.
 */
package com.evernote.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import cleanup.Cleaner;
import com.evernote.Evernote;
import com.evernote.client.SessionState;
import com.evernote.client.tracker.Tracker;
import com.evernote.common.util.AppConstants;
import com.evernote.engine.gnome.SyncEngine;
import com.evernote.engine.oem.OEMEngine;
import com.evernote.messages.EvernoteEmployeeDialogActivity;
import com.evernote.ui.helper.ScreenUtils;
import com.evernote.util.ConfigUtil;
import com.evernote.util.HandlerUtils;
import com.evernote.util.ServiceLocator;
import com.evernote.util.SyncUtils;
import com.evernote.util.TabletUtils;
import com.obnevio.eldaren.R;
import com.obnevio.eldaren.activity.EldarenMainActivity;
import com.obnevio.privacy.PrivacyCallback;
import com.obnevio.privacy.PrivacyDialog;
import app.config.ConfigManager;
import component.ComponentRegistry;
import engine.AccountEngine;
import logging.TaggedLogger;
import network.ConnectivityMonitor;
import rxutil.ObservableCache;
import rxutil.ObservableKeys;
import app.splash.SplashLayoutHelper;
import splash.SplashListener;
import app.splash.SplashPresenter;
import text2.LayoutUtils;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 程序开屏启动页面activity
 */
public class HomeActivity extends BetterActivity implements SplashListener, View.OnClickListener {

    protected static final TaggedLogger log = TaggedLogger.forClass(HomeActivity.class);

    /**
     * Extra launch-decision logging in onCreate and onStart is written only while
     * Evernote.isBootFlag() is false.
     */
    protected static final boolean debugMode = !Evernote.isBootFlag();

    /**
     * activity 是否已经以多屏模式创建
     */
    protected boolean createdInMultiWindow;
    /**
     * The only request code this activity uses; onActivityResult finishes the splash whatever code
     * or result comes back.
     */
    private static final int REQUEST_CODE_MULTI_WINDOW = 2000;
    //背景图片
    private ImageView resImageView;
    //logo图片
    private ImageView logoView;
    //跳过按钮
    private TextView skipButton;
    //不再显示按钮
    private TextView notInterestButton;
    //广告视图分组
    private Group adsViewGroup;

    /**
     * Hidden while the privacy dialog is up and shown again when the user declines it.
     */
    private View privacyPolicyMask;

    //广告管理器
    private SplashPresenter adsManager;

    /**
     * Built at most once, in showSplashBitmap, and cancelled in onDestroy.
     */
    private AnimatorSet fadeAnimator;
    //隐私政策弹窗展示状态
    private boolean privacyDialogShowing = false;

    /**
     * showSplashBitmap builds its fade only while this is false; onMultiWindowModeChanged sets it
     * true on leaving multi-window mode and false on entering it.
     */
    private boolean animationAllowed = false;

    /**
     * getAndSet makes the body of resumeMainLaunchFlow run once per instance, even though both
     * onCreate and the network-check path can call it.
     */
    private AtomicBoolean mainLaunchCalled = new AtomicBoolean(false);
    //广告是否完成
    boolean adsFlowDone = false;

    /**
     * Static, so it is shared by every HomeActivity instance; notifyMainActivityUnlock calls
     * notifyAll on it.
     */
    static final Object notifyLock = new Object();

    @Override
    protected boolean isLoginRequired() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Theme, injection and portrait lock are all set before super.onCreate, so the first frame
        // is drawn with them.
        setTheme(R.style.Theme_SplashScreen);
        ComponentRegistry.instance.get(this, SplashComponent.class).inject(this);
        Intent intent = getIntent();
        // Only a launcher MAIN intent refreshes the connectivity monitor.
        if (intent != null && Intent.ACTION_MAIN.equals(intent.getAction())) {
            ConnectivityMonitor.getInstance().refresh();
        }
        if (!TabletUtils.isXLarge()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
        // When the task was only brought to the front, the splash closes at once; the return skips
        // building the UI and the launch logic.
        if (getIntent() != null && (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.splash_layout);

        privacyPolicyMask = findViewById(R.id.privacy_policy_mask);

        resImageView = findViewById(R.id.res_img);
        logoView = findViewById(R.id.logo);
        skipButton = findViewById(R.id.skip_btn);
        notInterestButton = findViewById(R.id.not_interest);

        skipButton.setOnClickListener(this);
        notInterestButton.setOnClickListener(this);

        adsViewGroup = findViewById(R.id.ads_view_group);
        TextView adClickDetail = findViewById(R.id.ad_click_detail);

        // isMulti is true when the activity is NOT in multi-window mode. In that case the image
        // stays in the layout as invisible, the ad group is shown and a bitmap is requested.
        // Otherwise the image and logo are removed from the layout.
        boolean isMulti = !isInMultiWindowMode();
        resImageView.setVisibility(isMulti ? View.INVISIBLE : View.GONE);

        adsManager = new SplashPresenter();
        adsManager.setListener(this);

        if (isMulti) {
            logoView.setVisibility(View.INVISIBLE);
            adsViewGroup.setVisibility(View.VISIBLE);
            adsManager.loadBitmap();
        } else {
            logoView.setVisibility(View.GONE);
            adsViewGroup.setVisibility(View.GONE);
        }

        // Hidden on every start, although it keeps the click handler set above.
        notInterestButton.setVisibility(View.GONE);

        // After "splash_stay_dur" (1000 ms by default) the ads flow is marked done, exactly as a
        // skip tap would do.
        resImageView.postDelayed(new Runnable() {
            @Override
            public void run() {
                notifyMainActivityUnlock();
            }
        }, ConfigManager.getInstance().getConfig("splash_stay_dur", 1000L).longValue());

        // Track whether the user is coming into the application from the widget
        if (intent != null && TextUtils.equals(intent.getStringExtra("SOURCE_APP"),
                AppConstants.WidgetSource.EVERNOTE_WIDGET.name())) {
            Tracker.trackEvent("widget", "open_app", null, 0L);
        }

        // A restored instance in a local-only session continues at once with the saved bundle. It
        // skips the engine start and the blocking checks, and resumeMainLaunchFlow reads
        // CREATED_IN_MULTIWINDOW_SI from that bundle.
        if (savedInstanceState != null && SessionState.isLocalOnly()) {
            resumeMainLaunchFlow(savedInstanceState);
            return;
        }

        boolean blocked = ConfigUtil.isDataLaunchBlocked(this);
        boolean extend = OEMEngine.getInstance().shouldExtendLoadingForLanding(getApplicationContext());

        // True when data launch is blocked, when the OEM engine asks for a longer landing, or when
        // the user is neither logged in nor local-only. In that case onCreate does not continue
        // the launch itself.
        final boolean extendLanding = blocked || extend || shouldExtendLaunch();

        // The engines start 1.5 s later whatever path the launch takes; OEMEngine.getInstance() is
        // called only for its side effect.
        HandlerUtils.postDelayed(1500L, new Runnable() {
            @Override
            public void run() {
                log.debugWithThrowable("onCreate - calling fireUpEngines", null);
                AccountEngine.getInstance().start(HomeActivity.this);
                SyncEngine.getInstance().start(HomeActivity.this);
                //noinspection ResultOfMethodCallIgnored
                OEMEngine.getInstance();
            }
        });

        if (debugMode) {
            log.debugWithThrowable("onCreate - blockUsage = " + blocked +
                    "; shouldExtend = " + extend + "; extendLanding = " + extendLanding, null);
        }

        // With nothing to wait for, the launch continues right away; the mainLaunchCalled guard
        // turns any later call from the check path into a no-op.
        if (!extendLanding) {
            resumeMainLaunchFlow(null);
        }
    }

    /**
     * Does nothing once the policy is agreed or while a dialog is already showing. Agreeing starts
     * the main screen; declining shows the mask again so the dialog can be reopened.
     */
    private void showPrivacyDialog() {
        if (!com.google.android.exoplayer2.util.UiUtils.isPrivacyPolicyAgreed()) {
            if (privacyDialogShowing) {
                return;
            }
            privacyPolicyMask.setVisibility(View.GONE);
            privacyPolicyMask.setOnClickListener(new ToolbarClickListener(this, 0));
            privacyDialogShowing = true;
            PrivacyCallback privacyPolicyCallback = new PrivacyCallback() {
                @Override
                public void onAgreed() {
                    startMainActivity();
                    privacyDialogShowing = false;
                }

                @Override
                public void onDisagreed() {
                    privacyPolicyMask.setVisibility(View.VISIBLE);
                    privacyDialogShowing = false;
                }
            };
            if (!com.google.android.exoplayer2.util.UiUtils.isPrivacyPolicyAgreed()) {
                new PrivacyDialog(this, privacyPolicyCallback).show();
            }
        }
    }

    /**
     * Static entry point that reopens the privacy dialog for the given activity.
     */
    public static void onPrivacyMaskClick(HomeActivity activity, View view) {
        activity.showPrivacyDialog();
    }

    // Continues to the privacy dialog or the main page once the ads flow has finished
    static void continueAfterAds(HomeActivity activity) {
        if (!com.google.android.exoplayer2.util.UiUtils.isPrivacyPolicyAgreed()) {
            if (!activity.privacyDialogShowing) {
                activity.showPrivacyDialog();
            }
        } else {
            activity.startMainActivity();
        }
    }

    /**
     * Example: on a fresh install with no login and no local-only session this returns true, and
     * the launch waits for the network checks.
     */
    private static boolean shouldExtendLaunch() {
        return !ServiceLocator.accountManager().isLoggedIn() && !SessionState.isLocalOnly();
    }

    /**
     * 构建开屏时的网络任务（OEM引擎和落地页检查，最多5秒），完成后继续启动流程
     */
    private void createSplashTasks() {
        // This value only feeds the log line below.
        boolean extend = OEMEngine.getInstance().shouldExtendLoadingForLanding(Evernote.getAppContext()) || shouldExtendLaunch();
        log.debugWithThrowable("createTasksBlockingLaunch - shouldExtend = " + extend, null);

        // The checks are cached under "SplashScreenNetworkObservable". When a cached completable
        // is found they are not rebuilt, so an activity that starts again reuses the checks
        // already running.
        io.reactivex.Completable networkObservable = ObservableCache.get("SplashScreenNetworkObservable");
        if (networkObservable == null) {
            log.debugWithThrowable("oemEngineObservable(): start", null);
            // Shared by the two recorders, which write each check's outcome, and by
            // SplashResultMapper, which reads them.
            SplashCheckResults results = new SplashCheckResults();
            OEMEngine engine = OEMEngine.getInstance();
            Context context = Evernote.getAppContext();
            io.reactivex.Single oemSingle;
            synchronized (engine) {
                oemSingle = engine.refresh(context, "HomeActivity", false);
            }
            io.reactivex.Maybe oemObservable = oemSingle.filter(new OemSingleMapper()).map(new OemResultRecorder(results));
            io.reactivex.Maybe landingObservable = OEMEngine.getInstance().checkForMessages(Evernote.getAppContext())
                    .doOnSuccess(new LandingResultRecorder(results)).filter(new LandingMapper());
            log.debugWithThrowable("oemEngineObservable(): observables constructed", null);
            io.reactivex.Flowable merged = io.reactivex.Maybe.merge(oemObservable, landingObservable);
            // elementAt(0) takes whichever of the two checks first emits a value that passes its
            // filter. If neither does within 5000 ms, the timeout raises an error.
            io.reactivex.Maybe firstResult = io.reactivex.plugins.RxJavaPlugins.onAssembly(new io.reactivex.internal.operators.flowable.FlowableElementAtMaybe<>(merged, 0L))
                    .timeout(5000L, TimeUnit.MILLISECONDS);
            SplashCompleteAction onComplete = new SplashCompleteAction();
            io.reactivex.functions.Consumer onSubscribe = io.reactivex.internal.functions.Functions.emptyConsumer();
            io.reactivex.functions.Consumer onSuccess = io.reactivex.internal.functions.Functions.emptyConsumer();
            io.reactivex.functions.Consumer onError = io.reactivex.internal.functions.Functions.emptyConsumer();
            io.reactivex.functions.Action afterTerminate = io.reactivex.internal.functions.Functions.EMPTY_ACTION;
            io.reactivex.functions.Action onDispose = io.reactivex.internal.functions.Functions.EMPTY_ACTION;
            // Only the onComplete slot is filled: SplashCompleteAction runs when the first-result
            // Maybe ends empty. Errors, including the timeout, go to SplashBlockChecker's
            // predicate, which decides whether they complete the chain. The work runs on the io
            // scheduler.
            io.reactivex.Observable splashObservable = io.reactivex.plugins.RxJavaPlugins.onAssembly(new io.reactivex.internal.operators.maybe.MaybePeek<>(firstResult, onSubscribe,
                            onSuccess, onError, onComplete, afterTerminate, onDispose))
                    .map(new SplashResultMapper(results)).ignoreElement().onErrorComplete(new SplashBlockChecker(this)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).toObservable();
            io.reactivex.internal.functions.ObjectHelper.verifyPositive(16, "initialCapacity");
            // ObservableCache replays the outcome to later subscribers, so a second onStart gets
            // the same completion without another network round.
            networkObservable = io.reactivex.plugins.RxJavaPlugins.onAssembly(new io.reactivex.internal.operators.observable.ObservableCache<>(splashObservable, 16)).ignoreElements()
                    .compose(ObservableKeys.cacheAs("SplashScreenNetworkObservable", this, true));
        }
        io.reactivex.Completable boundObservable = networkObservable.compose(ObservableKeys.forActivity(this));
        ResumeLaunchAction resumeAction = new ResumeLaunchAction(this);
        // Once the checks complete, ResumeLaunchAction runs on the main thread. onErrorComplete
        // drops any error that is left, so subscribe never receives one.
        boundObservable.andThen(io.reactivex.plugins.RxJavaPlugins.onAssembly(new io.reactivex.internal.operators.completable.CompletableFromAction(resumeAction)).subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()))
                .onErrorComplete().subscribe();
    }

    @Override
    protected Dialog buildDialog(int dialogId) {
        switch (dialogId) {
            // Not cancellable, so the user must choose. OK stores the blocked flag as true and
            // starts the checks; Exit finishes the splash.
            case 5401:
                return new AlertDialog.Builder(this)
                        .setMessage(R.string.china_network_dialog)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ConfigUtil.setDataLaunchBlocked(HomeActivity.this, true);
                                createSplashTasks();
                            }
                        })
                        .setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .setCancelable(false)
                        .create();
        }
        return super.buildDialog(dialogId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.not_interest:
                notifyMainActivityUnlock();
                Tracker.trackEvent("YX_Ads", "click_Ads_nomore", "", null);
                break;
            case R.id.skip_btn:
                notifyMainActivityUnlock();
                Tracker.trackEvent("YX_Ads", "click_Ads_pass", "", null);
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-locks portrait after every configuration change on screens that are not extra large.
        if (!TabletUtils.isXLarge()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (fadeAnimator != null) {
            fadeAnimator.cancel();
        }
        if (adsManager != null) {
            adsManager.clearListener();
        }
        Cleaner.getInstance().clear();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // Leaving multi-window mode shows the image and loads a bitmap again; entering it removes
        // the image from the layout.
        resImageView.setVisibility(isInMultiWindowMode ? View.GONE : View.VISIBLE);
        if (!isInMultiWindowMode) {
            animationAllowed = true;
            adsManager.loadBitmap();
        } else {
            animationAllowed = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-applied on every resume, since immersive flags can be cleared while the activity is
        // in the background.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        );
        SyncUtils.getInstance().onAccountChanged(getAccount());
        // A splash is requested on every resume, not only the first.
        adsManager.requestSplash();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in resumeMainLaunchFlow, where true finishes the splash instead of opening the
        // main screen a second time.
        outState.putBoolean("CREATED_IN_MULTIWINDOW_SI", createdInMultiWindow);
    }


    @Override
    public void onStart() {
        super.onStart();
        boolean blocked = ConfigUtil.isDataLaunchBlocked(this);
        if (blocked) {
            if (debugMode)
                log.debugWithThrowable("onStart - showing DATA_LAUNCH dialog", null);
            betterShowDialog(5401);
        } else {
            createSplashTasks();
        }
    }

    /**
     * 设置开屏图片资源
     */
    public void showSplashBitmap(Bitmap bitmap) {
        //判断activity 是否正在结束
        if (isFinishing()) {
            // Presenter callbacks can arrive after finish(), so a closing activity ignores them.
            return;
        }
        //如果图片无效不处理
        if (bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            // A bitmap with zero width or height removes the image and skips loading it.
            resImageView.setVisibility(View.GONE);
            return;
        }
        // 开启动画
        if (!animationAllowed && fadeAnimator == null) {
            if (!isInMultiWindowMode()) {
                fadeAnimator = new AnimatorSet();
                //alpha变换 ALPHA透明度 0 渐变到 1
                final ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(resImageView, View.ALPHA, 0f, 1f);
                fadeAnimator.setDuration(300);
                fadeAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        super.onAnimationCancel(animation);
                        // Cancelling the set from onDestroy also stops a fade already running.
                        alphaAnimator.cancel();
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        alphaAnimator.setDuration(300);
                        alphaAnimator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                super.onAnimationStart(animation);
                                resImageView.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                log.infoWithThrowable(LayoutUtils.newBuilder("splash_time : 动画播放完成 ").append(System.currentTimeMillis()).toString(), null);
                            }
                        });
                        alphaAnimator.start();
                    }
                });
                fadeAnimator.start();
                log.infoWithThrowable(LayoutUtils.newBuilder("splash_time : 闪屏动画开始 ").append(System.currentTimeMillis()).toString(), null);
            }
        }
        log.infoWithThrowable("ads_flow 设置原开屏资源", null);
        // The bitmap is fitted to the view's size before Glide loads it; the ad group is then
        // hidden.
        com.bumptech.glide.Glide.with(resImageView)
                .load(SplashLayoutHelper.fitBitmapToView(resImageView, bitmap))
                .into(resImageView);
        adsViewGroup.setVisibility(View.GONE);
        // launch_screen is tracked only when UiUtils.isPrivacyPolicyAgreed() is true.
        if (com.google.android.exoplayer2.util.UiUtils.isPrivacyPolicyAgreed()) {
            Tracker.trackEvent("launch_screen", "show_launch_screen", "", null);
        }
    }

    private void startMainActivity() {
        String LOG_LINE = "splash_time : 开始跳转主页 ";
        log.infoWithThrowable(LayoutUtils.newBuilder(LOG_LINE).append(System.currentTimeMillis()).toString(), null);
        // In multi-window mode the splash stays behind the main screen with createdInMultiWindow
        // set, and onActivityResult closes it later. Otherwise it finishes right after the launch.
        Intent resIntent = new Intent("com.obnevio.action.DUMMY_ACTION");
        resIntent.putExtra("ads_clicked_link", (String) null);
        resIntent.setClass(this, EldarenMainActivity.class);
        if (isInMultiWindowMode()) {
            createdInMultiWindow = true;
            startActivityForResult(resIntent, REQUEST_CODE_MULTI_WINDOW);
        } else {
            startActivity(resIntent);
            finish();
        }
    }

    /**
     * 标记广告流程结束，并唤醒等待 notifyLock 的线程
     */
    private void notifyMainActivityUnlock() {
        log.infoWithThrowable("ads_flow start to notifyMainActivityLock", null);
        // Set before taking the lock, and notifyAll wakes every waiter on the shared static lock,
        // from any instance.
        adsFlowDone = true;
        synchronized (notifyLock) {
            log.infoWithThrowable("ads_flow notifyMainActivityLock notify", null);
            notifyLock.notifyAll();
        }
    }


    protected void resumeMainLaunchFlow(Bundle savedInstanceState) {
        // Called from a background thread, this throws only when strict mode is enabled; otherwise
        // it carries on.
        if (!ScreenUtils.isMainThread() && ServiceLocator.features().isStrictModeEnabled()) {
            throw new RuntimeException("resumeMainLaunchFlow must be called on UI thread");
        }
        //确保只运行一次
        if (mainLaunchCalled.getAndSet(true)) {
            log.debugWithThrowable("resumeMainLaunchFlow - already called so ignoring call", null);
            return;
        }
        log.debugWithThrowable("resumeMainLaunchFlow - running", null);

        boolean isMulti = false;
        if (savedInstanceState != null) {
            isMulti = savedInstanceState.getBoolean("CREATED_IN_MULTIWINDOW_SI", false);
        }

        // With EXTRA_FORCE_NO_REDIRECT_TO_MAIN, or after a restore from multi-window, the splash
        // only closes, and the employee dialog is still offered.
        boolean isDummyIntent = getIntent().getBooleanExtra("EXTRA_FORCE_NO_REDIRECT_TO_MAIN", false);
        if (isDummyIntent || isMulti) {
            finish();
            EvernoteEmployeeDialogActivity.maybeShowDialog(this);
            return;
        }

        // The wait path is taken only while the ads flow is unfinished and SplashPresenter.enabled
        // is false; otherwise the privacy check follows at once.
        if (!adsFlowDone && !SplashPresenter.enabled) {
            log.infoWithThrowable("ads_flow 等待广告处理逻辑完成", null);
            // The task blocks until the ads flow ends, so it waits on the worker thread, not the main one.
            HandlerUtils.runOnWorkerThread(new HomeActivityWaitTask(this));
        } else {
            log.infoWithThrowable("ads_flow 初始化完毕，开始尝试跳主页", null);
            if (!com.google.android.exoplayer2.util.UiUtils.isPrivacyPolicyAgreed()) {
                if (!privacyDialogShowing) {
                    showPrivacyDialog();
                }
            } else {
                startMainActivity();
            }
            log.infoWithThrowable("ads_flow 直接跳主页", null);
        }

        // Runs after either branch above.
        EvernoteEmployeeDialogActivity.maybeShowDialog(this);
    }

    /**
     * Each field stays null until its recorder reports that check's outcome.
     */
    static class SplashCheckResults {
        public Boolean oemResult = null;
        public Boolean landingResult = null;
    }

    /**
     * What the OEM engine's message checks reported during launch; null means not reported yet.
     */
    static class LaunchState {
        public Boolean shouldExtend = null;
        public Boolean blockUsage = null;
    }
}
