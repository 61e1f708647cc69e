/*
 * Manages A/B test values served from Google Tag Manager containers. It pushes user and device
 * properties into the GTM data layer, loads a container from saved values, the bundled default or
 * the server, and answers experiment lookups from the shared ContainerStore. onApplicationStart
 * must run first: its loader thread or a 3-second timer releases initLatch, which server fetches
 * and blocking value lookups wait on. Container loading and refreshing happen inside
 * synchronized(this) blocks that guard containerHolder, while a single-thread executor runs
 * refresh calls and tracking work. A container is applied to the store only when its
 * min-app-version allows this build.
 */
package com.evernote.client.gtm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.PreferenceHelper;
import com.evernote.client.AbstractAccount;
import com.evernote.client.ActivityStats;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.tracker.Tracker;
import com.evernote.util.AccessPolicy;
import com.evernote.util.AccessibilityUtil;
import com.evernote.util.ServiceLocator;
import com.evernote.util.AppConfig;
import com.evernote.util.KeyboardUtils;
import com.evernote.util.TabletUtils;
import com.evernote.util.TimeUtils;
import com.google.android.exoplayer2.util.UiUtils;
import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.obnevio.eldaren.R;

import app.worker.BuildInfo;
import country.CountryUtil;
import logging.TaggedLogger;
import text2.AppUtils;
import tiers.ServiceLevel;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * This class manages all A/B test-related features (Google Tag Manager container management,
 * A/B test value retrieval, etc)
 */
public class ContainerManager {

    private static final TaggedLogger log = TaggedLogger.forClass(ContainerManager.class);

    /**
     * Created lazily by getInstance under the class lock; the constructor is private, so
     * getInstance is the only path shown that builds one.
     */
    private static ContainerManager instance;

    /**
     * Holds the experiment values that getValue reads; it is filled from saved storage or from
     * accepted containers, and cleared on app upgrade.
     */
    private volatile ContainerStore containerStore;

    // 0 = normal, 1 = off (no values), 2 = default
    private int mode = 0;

    /**
     * Starts at 1 and is counted down by onApplicationStart on every path; extra countdowns after
     * it reaches zero have no effect. fetchFromServer and blocking getValue calls wait on it.
     */
    protected CountDownLatch initLatch;

    /**
     * Current GTM holder, written only inside synchronized(this) blocks and set only after its
     * container passes isVersionMatch. It is null until a container is accepted and is reset to
     * null by switchContainer.
     */
    private volatile ContainerHolder containerHolder;

    private Context context;

    /**
     * Has a single thread, so refresh calls and tracking tasks run one at a time in submission
     * order, and a refresh that does not return holds up later tasks.
     */
    private ExecutorService executor;

    /**
     * Last value returned for each container key, used only to decide whether a lookup is worth
     * logging; it is accessed without locking.
     */
    private Map<String, String> overrideCache = new HashMap<>();

    /**
     * Until this is true, blocking getValue calls do not wait on initLatch.
     */
    private volatile boolean appStarted;


    /**
     * Only builds state; nothing loads until onApplicationStart runs. The context is kept for
     * TagManager and preference access.
     */
    private ContainerManager(Context context) {
        this.context = context;
        containerStore = ContainerStore.getInstance();
        initLatch = new CountDownLatch(1);
        executor = Executors.newSingleThreadExecutor();
        appStarted = false;
    }

    /**
     * Accepts a container only when its min-app-version is at most 1482. For example, a container
     * with min-app-version 1400 is accepted and one with 1500 is rejected. A null container, a
     * missing key or any read error gives false, and the error is reported.
     */
    private boolean isVersionMatch(Container handle) {
        if (handle == null) {
            return false;
        }
        try {
            final int targetVersion = ((int) handle.getLong("min-app-version"));
            // 1482 is this app's version code
            final boolean allow = 1482 >= targetVersion;
            log.debugWithThrowable("container version is " + targetVersion, null);
            log.debugWithThrowable("container is for this app version? " + allow, null);
            return allow;
        } catch(Exception e) {
            AppConfig.reportHandledException(e);
        }
        return false;
    }

    /**
     * Returns true when any account from AppUtils.accountIterator reports isYxbjAccount, or when
     * AccessPolicy.isRestricted() is true. The labelled loop stops at the first such account; with
     * no accounts the answer depends only on the policy.
     */
    private static boolean isAccessDisabled()
    {
        List<String> restrictions = AccessPolicy.restrictions;
        Iterator it = AppUtils.accountIterator();
        boolean shouldBlock = false;
        label47: {
            boolean allow;
            do {
                if(!it.hasNext())
                    break label47;
                allow = ((AbstractAccount)it.next()).getAccountInfo().isYxbjAccount();
            } while(!allow);
            shouldBlock = true;
        }
        if(!shouldBlock && !AccessPolicy.isRestricted())
            return false;
        else
            return true;
    }

    /**
     * Refreshes the existing holder, or asks TagManager for a new one when there is none, and
     * applies the result to the store. A new holder is kept only when its load succeeded and its
     * version matches. All errors are reported and swallowed, so callers get no result and no
     * exception.
     */
    private void fetchFromServer(long timeout, TimeUnit unit) {
        if(isAccessDisabled()) {
            log.debugWithThrowable("won't fetchFromServer() since access is disabled", null);
            return;
        }
        log.debugWithThrowable("fetchFromServer()", null);
        try {
            // This waits with no timeout. It depends on onApplicationStart having released the
            // latch, which its timer does within 3 seconds.
            initLatch.await();
            log.debugWithThrowable("fetchFromServer(): entering synchronized block", null);
            // The monitor stops loadDefaultContainer, switchContainer and other fetches from
            // swapping containerHolder mid-refresh. updateWithNewDataLayer calls this while
            // already holding it, which works because Java monitors are reentrant.
            synchronized (this) {
                log.debugWithThrowable("fetchFromServer(): entered synchronized block", null);
                if(containerHolder != null && containerHolder.getContainer() != null) {
                    log.debugWithThrowable("\tcontainer holder available, refreshing ... ", null);
                    // The refresh and its timed wait happen while the monitor is held, so other
                    // synchronized work in this class waits up to the full timeout.
                    final boolean success = refreshContainer(containerHolder, timeout, unit);
                    if(success) {
                        log.debugWithThrowable("\t... success!", null);
                        final Container container = containerHolder.getContainer();
                        // A refresh that finished but left no container is reported rather than
                        // applied, so the store keeps its previous values.
                        if (null == container) {
                            final Exception ex = new Exception("possible GTM throttling?");
                            AppConfig.reportHandledException(ex);
                        } else {
                            if (isVersionMatch(container)) {
                                containerStore.updateFromContainer(container);
                            }
                        }
                    } else {
                        log.debugWithThrowable("\t... failed", null);
                    }
                } else {
                    log.debugWithThrowable("\tcontainer holder not available, getting one from tag manager...", null);
                    final TagManager factory = TagManager.getInstance(context);
                    // Prefers a network container over the bundled default, and the await gives up
                    // after the timeout. The result is not null-checked, so a failure here ends in
                    // the catch below.
                    ContainerHolder holder = (ContainerHolder) factory.loadContainerPreferNonDefault(getContainerId(), R.raw.gtm_default_container).await(timeout, unit);
                    final Container c = holder.getContainer();
                    boolean versionMatches = false;
                    if(holder.getStatus().isSuccess()) {
                        versionMatches = isVersionMatch(c);
                    }

                    // A holder whose load failed or whose version is too new is dropped.
                    // containerHolder stays null, so the next call tries loading again.
                    if(versionMatches) {
                        containerHolder = holder;
                        // A freshly loaded holder is refreshed once more before its values are
                        // applied. If that refresh times out, the holder is kept but the store is
                        // not updated.
                        boolean success = refreshContainer(containerHolder, timeout, unit);
                        if(success) {
                            containerStore.updateFromContainer(containerHolder.getContainer());
                        }
                    }
                }
            }
        } catch(Throwable e) {
            AppConfig.reportHandledException(e);
            log.errorWithThrowable("error", e);
        } finally {
            log.debugWithThrowable("fetchFromServer(): end synchronized block", null);
        }
    }

    private String getContainerId() {
        Pref.StringSetting stringSetting = Pref.ABTestSettings.containerIdOverride;
        // Any non-null override takes precedence, including the one stored by switchContainer.
        if(stringSetting.value() != null) {
            return stringSetting.value();
        } else {
            // non-public builds use a separate tag container
            return !ServiceLocator.features().isReleaseBuild() ? "<GTM_LAB_CONTAINER_ID>" : "<GTM_RELEASE_CONTAINER_ID>";
        }
    }

    /**
     * Generates a consistent long associated with the given test id and user. The value is
     * cached in the split testing debug preferences.
     */
    public static long getHashForTestId(Context context, String testId, boolean shouldIncludeVersion) {
        // The hash uses the default account's user id, whatever account the caller has in mind;
        // without account info every test maps to 0.
        AppAccountInfo accountInfo = ServiceLocator.defaultAccount().getAccountInfo();
        if(accountInfo == null) {
            log.warnWithThrowable("getHashForTestId - accountInfo is null; returning 0", null);
            return 0;
        } else {
            SharedPreferences prefs = context.getSharedPreferences("split_testing_debug_prefs", Context.MODE_PRIVATE);
            // The key is userId_testId, plus _1482 when the version is included, so a
            // version-based hash is cached apart from the plain one.
            String prefsKey = Long.toString(accountInfo.getUserId()) + "_" + testId;
            if (shouldIncludeVersion) {
                prefsKey = prefsKey + "_" + 1482;
            }
            // A computed value is an absolute value and so is never -1, which lets -1 mark a
            // missing entry; a cached value is returned without hashing again.
            if (prefs.getLong(prefsKey, -1) != -1) {
                return prefs.getLong(prefsKey, -1);
            } else {
                try {
                    MessageDigest diggest = MessageDigest.getInstance("MD5");
                    diggest.reset();

                    String testString = "";
                    if (shouldIncludeVersion) {
                        // The parts are joined without separators; for example, user 12 with test
                        // ab hashes 12ab, or 12ab1482 when the version is included.
                        testString = accountInfo.getUserId() + testId + "1482";
                    } else {
                        testString = accountInfo.getUserId() + testId;
                    }
                    diggest.update(testString.getBytes());
                    byte[] echoId = diggest.digest();
                    // Only the last two digest bytes are used, and Java bytes are signed
                    // (-128..127). Bytes 0x01, 0x02 give (1<<8)+2 = 258; bytes 0xFF, 0x10 give
                    // -256+16 = -240, which Math.abs turns into 240. Results lie between 0 and
                    // 32896.
                    long lowerbyte = echoId[echoId.length - 2];
                    long upperbyte = echoId[echoId.length - 1];
                    Long ret = Long.valueOf(Math.abs(((lowerbyte << 8) + upperbyte)));
                    // apply writes asynchronously; the value is returned either way.
                    prefs.edit().putLong(prefsKey, ret).apply();
                    return ret;
                } catch (Exception e) {
                    log.errorWithThrowable("getHashForTestId - exception thrown: ", e);
                }
                log.warnWithThrowable("getHashForTestId - reached end of method. This should not happen! Returning 0.", null);
                return 0;
            }
        }
    }

    /**
     * Returns whatever ServiceLocator.splitTest() provides; the static instance field is not
     * consulted here.
     */
    public synchronized static ContainerManager getSplitTest() {
        return ServiceLocator.splitTest();
    }

    /**
     * get the singleton instance of the class.
     */
    public synchronized static ContainerManager getInstance() {
        if(instance == null) {
            instance = new ContainerManager(Evernote.getAppContext());
        }
        return instance;
    }

    /**
     * Runs holder.refresh() on the executor and waits at most the timeout for it. Returns true
     * once the task ends, even when refresh threw, because the latch is counted down in finally.
     * Returns false on timeout or interrupt, and a timed-out refresh keeps running on the executor
     * thread.
     */
    private boolean refreshContainer(final ContainerHolder holder, long timeout, TimeUnit unit) {
        log.debugWithThrowable("refreshing container ...", null);
        final CountDownLatch latch = new CountDownLatch(1);

        executor.submit(new Runnable(){
            public void run() {
                log.debugWithThrowable("... calling refresh ... ", null);
                try {
                    if(holder != null) {
                        holder.refresh();
                    }
                } catch(Throwable e) {
                    AppConfig.reportHandledException(e);
                    log.errorWithThrowable("error", e);
                } finally {
                    try {
                        latch.countDown();
                    } catch(Throwable ignore) {

                    }
                }
            }
        });

        boolean success = false;
        try {
            success = latch.await(timeout, unit);
        } catch(InterruptedException e) {

        }

        if(success) {
            if(holder.getContainer() != null) {
                Objects.requireNonNull(holder.getContainer());
            } else {
                log.debugWithThrowable("... success? " + success + " container is null", null);
            }
        } else {
            log.debugWithThrowable("... failed, wait timed out (probably hit the TagManager deadlock", null);
        }

        return success;
    }

    /**
     * Re-applies the current container after login or logout changed the data layer. If the holder
     * exists but has no container, it falls back to fetchFromServer with a 2-second timeout. That
     * call re-enters this monitor, finds no container and loads a new holder. With no holder at
     * all, nothing happens.
     */
    private void updateWithNewDataLayer() {
        try {
            log.debugWithThrowable("updateWithNewDataLayer(): entering synchronized block", null);
            synchronized (this) {
                log.debugWithThrowable("updateWithNewDataLayer(): entered synchronized block", null);

                if(containerHolder != null) {
                    final Container container = containerHolder.getContainer();
                    if (null == container) {
                        final Exception ex = new Exception("possible GTM throttling?");
                        AppConfig.reportHandledException(ex);

                        //Throttling.
                        fetchFromServer(2, TimeUnit.SECONDS);
                        return;
                    }

                    if(isVersionMatch(container)) {
                        containerStore.updateFromContainer(container);
                    }
                }
            }
        } catch(Throwable e) {
            log.errorWithThrowable("error", e);
            AppConfig.reportHandledException(e);
        } finally {
            log.debugWithThrowable("updateWithNewDataLayer(): exit synchronized block", null);
        }
    }

    /**
     * Makes every later getValue return null.
     */
    public void setModeOff() {
        mode = 1;
    }

    /**
     * Makes every later getValue return a new UUID instead of a stored value.
     */
    public void setModeDefault() {
        mode = 2;
    }

    /**
     * Delegates to the store's flush; the null check guards the volatile field.
     */
    public void flush() {
        if(containerStore != null) {
            containerStore.flush();
        }
    }

    /**
     * Wrapper for getValue() which is only used for boolean values
     */
    public boolean getBooleanValue(Experiment experiment) {
        // Always waits for initialization and tracks the lookup. Null, empty and any text other
        // than true (case-insensitive) give false, following Boolean.parseBoolean.
        String value = getValue(experiment, true, true);
        if (TextUtils.isEmpty(value)) {
            log.warnWithThrowable(new StringBuilder().append("getBooleanValue - for test id, ").append(experiment.name()).append(" getValue returned empty string; returning false").toString(), null);
            value = "false";
        }
        return Boolean.parseBoolean(value);
    }

    /**
     * Outside modes 1 and 2, looks up the experiment by its toString in the store. Null is
     * returned when no value exists, when the wait is interrupted or when any error occurs.
     */
    public String getValue(Experiment experiment, boolean blocking, boolean track) {
        if(mode == 1) {
            return null;
        } else if(mode == 2) {
            return Evernote.generateUuid();
        }

        // Waits only once onApplicationStart has run. Before that the latch might never be
        // released, and a blocking call would hang.
        if(blocking && appStarted) {
            try {
                final long start = System.currentTimeMillis();
                // An interrupt here returns null rather than reading a store that may still be
                // loading.
                initLatch.await();
            } catch(Throwable e) {
                return null;
            }
        }

        try {
            final ContainerStore.ContainerValue value = containerStore.getValue(experiment.toString(), track);
            if(track) {
                // Tracking work shares the single executor thread with refreshes, so it may wait
                // behind a slow refresh.
                executor.submit(new Runnable(){
                    @Override
                    public void run() {
                        if (UiUtils.isPrivacyPolicyAgreed()) {
                            boolean sessionState = Tracker.isSessionActive();
                        }
                    }
                });
            }
            if(value != null) {
                // Logs only when this key's value changed since the last lookup. For example,
                // reading a key twice with value A logs once, and a later change to B logs again.
                if (!value.value.equals(overrideCache.get(value.key))) {
                    log.debugWithThrowable("\tgot value [" + value.name + ", " + value.group + ", " + value.source + ", " + value.value + "]", null);
                }
                overrideCache.put(value.key, value.value);
                return value.value;
            }
        } catch(Throwable e) {
            AppConfig.reportHandledException(e);
        }

        return null;
    }

    /**
     * Applies the bundled default container when no holder exists yet. With access disabled, only
     * the default is loaded; otherwise TagManager may return a non-default container. The await
     * uses a zero-second timeout. Unlike the other loaders, exceptions are rethrown to the caller.
     */
    protected void loadDefaultContainer() throws Exception {
        try {
            log.debugWithThrowable("loadDefaultContainer(): entering synchronized block", null);
            synchronized (this) {
                log.debugWithThrowable("loadDefaultContainer(): entered synchronized block", null);
                if (containerHolder == null) {
                    final TagManager factory = TagManager.getInstance(context);

                    ContainerHolder holder = (ContainerHolder) (isAccessDisabled()
                            ? factory.loadContainerDefaultOnly(getContainerId(), R.raw.gtm_default_container)
                            : factory.loadContainerPreferNonDefault(getContainerId(), R.raw.gtm_default_container)).await(0, TimeUnit.SECONDS);
                    Container c = holder.getContainer();

                    boolean versionMatches = false;
                    if (holder.getStatus().isSuccess()) {
                        versionMatches = isVersionMatch(c);
                    }
                    // A non-default or rejected result is not kept, so containerHolder stays null
                    // and a later fetchFromServer loads its own holder.
                    if (versionMatches && c.isDefault()) {
                        containerHolder = holder;
                        containerStore.updateFromContainer(containerHolder.getContainer());
                    } else {
                        log.debugWithThrowable("\tfailed to load default container!", null);
                    }
                } else {
                    log.debugWithThrowable("\tcontainer holder is already instantiated, not loading default container", null);
                }
            }
        } catch(Throwable e) {
            throw e;
        } finally {
            log.debugWithThrowable("loadDefaultContainer(): done. exit synchronized block", null);
        }
    }


    /**
     * Starts the initialization jobs, ensuring that the initLatch countdown
     * always happens (at the latest after 3 seconds).
     */
    public void onApplicationStart(final boolean appIsUpgraded) {
        try {
            // Set before anything else, so blocking getValue calls made from now on wait for the
            // latch.
            appStarted = true;
            log.debugWithThrowable("onApplicationStart()", null);
            if(AppConfig.shouldBlockDataUsage()) {
                // just release
                log.debugWithThrowable("onApplicationStart() -- usage blocked, latch down", null);
                initLatch.countDown();
                return;
            }

            // After pushing data layer values, an upgrade clears stored values and loads the
            // default container. Otherwise the loader uses saved values and falls back to the
            // default container when none exist.
            Thread loader = new Thread() {
                public void run() {
                    try {
                        log.debugWithThrowable("onApplicationStart() -- loader thread", null);
                        // Each app start is a session of the activity values pushed below.
                        ActivityStats.of(ServiceLocator.defaultAccount()).recordSession();
                        pushDataLayerValues(ServiceLocator.defaultAccount());

                        if (appIsUpgraded) {
                            log.debugWithThrowable("\tis app upgrade, clearing saved values and loading from default container", null);
                            containerStore.clearValues();
                            loadDefaultContainer();
                        } else {
                            log.debugWithThrowable("\tloading saved values from internal storage", null);
                            boolean success = containerStore.loadFromStorage();
                            if (!success) {
                                log.debugWithThrowable("\tno saved values, loading from default container", null);
                                loadDefaultContainer();
                            } else {
                                log.debugWithThrowable("\tloaded saved values from internal storage", null);
                            }
                        }
                    } catch(Throwable e) {
                        AppConfig.reportHandledException(e);
                    } finally {
                        log.debugWithThrowable("onApplicationStart() -- loader thread, latch down", null);
                        // Counting down in finally releases waiters even when loading throws; the
                        // timer's later countdown then has no effect.
                        initLatch.countDown();
                    }
                }
            };
            loader.start();

            // Releases waiters after 3000 ms if the loader is still running, so startup waits in
            // fetchFromServer and getValue last at most about that long.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    log.debugWithThrowable("onApplicationStart() -- timer, latch down", null);
                    initLatch.countDown();
                }
            }, 3000L);
        } catch(Throwable e) {
            AppConfig.reportHandledException(e);
            log.debugWithThrowable("onApplicationStart() -- error, latch down", null);
            initLatch.countDown();
        }
    }

    /**
     * Attempts to fetch new container values in the background through GTM.
     * Unless timing is ignored, skips the fetch if the app hasn't been used for 15 days,
     * if the last attempt was less than 12 hours ago or if the user is in session.
     */
    public void maybeFetchInBackground(boolean ignoreTiming) {
        // Preference key 0 stores the time of the last fetch attempt in milliseconds.
        SharedPreferences prefs = context.getSharedPreferences("split_testing_debug_prefs", Context.MODE_PRIVATE);
        if(!ignoreTiming) {
            // A missing last_launch_time defaults to now, giving an elapsed time of 0, so the
            // 15-day check passes.
            Long lastLaunch = PreferenceHelper.getPackagePreferences(context).getLong("last_launch_time", System.currentTimeMillis());
            // 1296000000 ms is 15 days (15 × 86,400,000).
            if(System.currentTimeMillis() - lastLaunch > 1296000000L) {
                log.debugWithThrowable("background update ignored -- user hasn't used the app for over 15 days", null);
                return;
            }
            long lastFetch = prefs.getLong("0", 0);
            // 43200000 ms is 12 hours. With no recorded attempt, lastFetch is 0 and the fetch goes
            // ahead; an attempt at time T blocks further ones until T + 43,200,000.
            if(System.currentTimeMillis() < lastFetch + 43200000L) {
                log.debugWithThrowable("background update ignored -- hasn't been 12 hours yet.", null);
                return;
            }
        }

        // in-session check
        if(!ignoreTiming && Tracker.isSessionActive()) {
            log.debugWithThrowable("background update ignored -- user is in session", null);
        } else {
            log.debugWithThrowable("background update -- fetch new container values from server", null);
            fetchFromServer(30, TimeUnit.SECONDS);
        }

        // record the time of this attempt
        prefs.edit().putLong("0", System.currentTimeMillis()).commit();
    }

    /**
     * Fetches new container values from the server
     */
    public void onBootstrap() {
        log.debugWithThrowable("onBootstrap()", null);
        // Uses a short 2-second timeout for loading or refreshing, unlike the 30 seconds used by
        // background fetches and container switches.
        fetchFromServer(2, TimeUnit.SECONDS);
    }

    /**
     * Sends the default account's user id and tier to GTM and applies the current container,
     * fetching again if no container is available.
     */
    public void onLogin() {
        // Pushes first so that the new user's values are in the data layer before the container is
        // re-applied.
        pushDataLayerValues(ServiceLocator.defaultAccount());
        updateWithNewDataLayer();
    }

    /**
     * Switches to the release container for index 0 and to the lab container otherwise.
     * Public builds never switch.
     */
    public void switchContainer(int stackIndex) {
        if (ServiceLocator.features().isReleaseBuild()) {
            log.debugWithThrowable("switchContainer(): this is a public build, lets not switch containers", null);
            return;
        }
        String containerId;
        // Releasing and clearing the holder under the monitor makes the next fetchFromServer take
        // the load path, which reads the new override through getContainerId.
        synchronized (this) {
            if (containerHolder != null){
                containerHolder.release();
            }
            containerHolder = null;

            if (stackIndex == 0) {
                containerId = "<GTM_RELEASE_CONTAINER_ID>";
            } else {
                containerId = "<GTM_LAB_CONTAINER_ID>";
            }
        }

        // Set outside the lock; from here on getContainerId returns this id, since any non-null
        // override wins.
        Pref.ABTestSettings.containerIdOverride.set(containerId);
        fetchFromServer(30, TimeUnit.SECONDS);
    }

    /**
     * Sends logged-out values to GTM and applies the current container
     */
    public void onLogout() {
        pushDataLayerValues(null);
        updateWithNewDataLayer();
    }

    /**
     * pushes relevant user and device properties like user id and tier to the data layer
     * so that the matching container values are served
     */
    protected void pushDataLayerValues(@Nullable AbstractAccount account) {
        try {
            // A logged-out user reports logged-out as the id; an account without info reports 0.
            String id = "logged-out";
            if(account != null) {
                AppAccountInfo accountInfo = account.getAccountInfo();
                id = String.valueOf((accountInfo == null) ? 0 : accountInfo.getUserId());
                if(accountInfo != null) {
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(Evernote.getAppContext());
                    long userId = accountInfo.getUserId();
                    Pref.StringSetting idOverride = Pref.ABTestSettings.userIdOverride;
                    String overrideId = idOverride.value();
                    if (overrideId != null) {
                        try {
                            // The override is parsed as an int. Non-numeric text or a value
                            // outside int range is logged, and the account's own id is kept.
                            userId = Integer.parseInt(overrideId);
                            if (userId == -1) {
                                // -1 keeps the account's own user id
                            } else {
                                id = String.valueOf(userId);
                                log.infoWithThrowable("ABTesting user id has been overridden", null);
                            }
                        } catch (Throwable e) {
                            log.errorWithThrowable("Couldn't parse override userid for ABTesting", e);
                        }
                    }
                }
            }

            int size = id.length();
            if(!TextUtils.isEmpty(id)) {
                id.substring(size-1, size);
            }

            log.debugWithThrowable("pushDataLayerValues - entering synchronized block", null);
            synchronized (this) {
                log.debugWithThrowable("pushDataLayerValues - entered synchronized block", null);
                TagManager factory = TagManager.getInstance(context);
                DataLayer dlb = factory.getDataLayer();

                // Service, tier and age are pushed only for an account with info.
                if(account != null && account.getAccountInfo() != null) {
                    dlb.push("evernote_service", account.getAccountInfo().isYxbjAccount() ? "obnevio" : "evernote");

                    // Business accounts report business whatever their service level. Otherwise
                    // PLUS, PREMIUM and PRO map to their lowercase names, and any other or missing
                    // level maps to basic.
                    String tier = "basic";
                    AppAccountInfo accountInfo = account.getAccountInfo();
                    if (accountInfo.isBusinessUser()) {
                        tier = "business";
                    } else {
                        ServiceLevel level = accountInfo.getServiceLevel();
                        if(level != null) {
                            if (level.equals(ServiceLevel.PLUS)) {
                                tier = "plus";
                            } else if (level.equals(ServiceLevel.PREMIUM)) {
                                tier = "premium";
                            } else if (level.equals(ServiceLevel.PRO)) {
                                tier = "pro";
                            } else {
                                tier = "basic";
                            }
                        } else {
                            tier = "basic";
                        }
                    }
                    dlb.push("tier", tier);
                    // Whole days since account creation, using integer division; an account
                    // created 3.5 days ago reports 3.
                    dlb.push("user_age", (System.currentTimeMillis() - account.getAccountInfo().getAccountCreationTime()) / TimeUtils.daysToMillis(1));
                }

                final Context appContext = Evernote.getAppContext();
                dlb.push("global_user_id", id);
                dlb.push("tablet", TabletUtils.isTablet());
                dlb.push("model", Build.MODEL);
                dlb.push("manufacturer", Build.MANUFACTURER);
                dlb.push("brand", Build.BRAND);
                dlb.push("product", Build.PRODUCT);
                dlb.push("device", Build.DEVICE);
                dlb.push("locale", Locale.getDefault().toString());

                dlb.push("keyboard", KeyboardUtils.getCurrentInputMethod());
                dlb.push("country", CountryUtil.getCurrentCountry(appContext));
                dlb.push("accessibility", AccessibilityUtil.getAccessibilityState(appContext));
                dlb.push("sdk_int", Build.VERSION.SDK_INT);

                final BuildInfo buildInfo = BuildInfo.getInstance(appContext);
                dlb.push("build_type", buildInfo.get(BuildInfo.BuildInfoKey.BUILD_TYPE));
                // The referral is a release property, as BuildInfo reads its CHANNEL.
                dlb.push("referral", buildInfo.get("REFERRAL"));

                // Only v2 tests get a bucket, pushed under the test's name. Because the hash is
                // non-negative, buckets range from 0 to 99; a hash of 258 gives bucket 58. Missing
                // account info gives hash 0 and so bucket 0 for every test.
                for(Experiment experiment : Experiment.values()) {
                    if(experiment.isV2Test()) {
                        String name = experiment.toString();
                        // the bucket is the hash modulo 100
                        boolean shouldIncludeVersion = experiment.useVersionCodeInBucketCalculation();
                        int bucket = (int) (getHashForTestId(context, name, shouldIncludeVersion) % 100);
                        dlb.push(name, bucket);
                    }
                }

                // Activity values are pushed last, under the same lock, from the default account's
                // stats.
                addActivityValues(dlb);
            }
        } catch(Throwable e) {
            // A failure is reported and swallowed, so the values pushed before it stay in the data
            // layer.
            AppConfig.reportHandledException(e);
        } finally {
            log.debugWithThrowable("pushDataLayerValues - exit synchronized block", null);
        }
    }

    /**
     * Pushes four activity values for the default account, whatever account was passed to
     * pushDataLayerValues. The day and session counts are both requested with 30.
     */
    public void addActivityValues(DataLayer dlb) {
        dlb.push("num_days_active", ActivityStats.of(ServiceLocator.defaultAccount()).getNumDaysActive(30));
        dlb.push("active_time_of_day", ActivityStats.of(ServiceLocator.defaultAccount()).getActiveTimeOfDay());
        dlb.push("num_sessions", ActivityStats.of(ServiceLocator.defaultAccount()).getNumSessions(30));
        dlb.push("most_active_day_of_week", ActivityStats.of(ServiceLocator.defaultAccount()).getMostActiveDayOfWeek());
    }
}
