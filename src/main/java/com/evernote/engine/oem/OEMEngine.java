/*
 * Runs a single shared engine that fetches an HTML message from a remote endpoint, keeps the
 * parsed response, and hands it to registered handlers or to OEMEngineMessageActivity for display.
 * A refresh passes precondition checks, reuses a displayable cached response, and asks
 * OEMEngineClock whether a refresh is due. It then builds the request in constructRefreshRequest
 * and runs it on the io scheduler. handleOEMResponse stores the new refresh rate and flags, caches
 * the response and asks handlers to show it. The cached response, the showing flag and the
 * in-flight refresh are instance fields, mostly read and written under the instance monitor.
 */
package com.evernote.engine.oem;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import breadcrumbs.BreadcrumbLogger;

import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.PreferenceHelper;
import com.evernote.client.AbstractAccount;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.helper.ScreenUtils;
import com.evernote.util.AppConfig;
import com.evernote.util.LocaleUtils;
import com.evernote.util.PromoManager;
import com.evernote.util.ServiceLocator;

import okhttp3.internal.Util;
import connectivity.UserAgentProvider;

import app.deeplink.AbstractEngine;

import io.reactivex.internal.operators.single.SingleCreate;
import io.reactivex.internal.operators.single.SingleFromCallable;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import logging.TaggedLogger;

import network.RequestFactory;

import oemstate.OEMEngineClock;
import oemstate.PrivacyPolicySpan;

import okhttp3.Request;
import okhttp3.Response;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import io.reactivex.functions.Function;

/**
 * Handlers are stored through the keyed entry methods of AbstractEngine (putEntry, remove, values,
 * isEmpty); this class only adds a key-based register and deregister wrapper around them.
 */
public class OEMEngine extends AbstractEngine<OEMEngine.OEMEngineInterface> {

    protected static final TaggedLogger logger = TaggedLogger.forClass(OEMEngine.class);

    private static OEMEngine instance;

    /**
     * Computed once at class load, so changing the region check at runtime does not affect which
     * messages setMessageShowing logs.
     */
    private static final boolean isNotProduction = !Evernote.isEvernoteChina();

    /**
     * Last response worth keeping: it is set by handleOEMResponse, consumed (set to null) by
     * showMostRecentOEMResponse, and dropped by cleanUpCachedResponses or wipeOEMEngineState.
     */
    private OEMResponse mOEMResponse;
    /**
     * Set only through setMessageShowing; while true, showMostRecentOEMResponse will not start a
     * second message activity.
     */
    private boolean mIsShowingMessage;

    /**
     * Shared Single for the refresh that is currently running, so overlapping refresh calls join
     * one network request instead of starting another; it is reset to null once a subscriber
     * receives the result.
     */
    private Single<Boolean> mRefreshInFlight = null;

    /**
     * Lazy singleton guarded by the class monitor; the breadcrumb is written only when the
     * instance is first created.
     */
    public static synchronized OEMEngine getInstance() {
        if (instance == null) {
            instance = new OEMEngine();

            BreadcrumbLogger.logOemEngine("constructor");
        }
        return instance;
    }

    ///////////////////////////
    //
    //     SPECIAL METHODS
    //
    ///////////////////////////

    /**
     * uses the most recent OEM response to start an OEMEngineMessageActivity, if the cached
     * response may be shown, no message is showing and fewer than two accounts exist
     * @param context Context used to start the OEMEngineMessageActivity
     * @param caller String descriptor from where in the codebase this was called from
     *
     * @return boolean which informs if an OEMEngineMessageActivity was started, returns false otherwise.
     */
    public synchronized boolean showMostRecentOEMResponse(@NonNull Context context, @NonNull String caller) {
        logger.debugWithThrowable("showMostRecentOEMResponse - called from caller = " + caller, null);
        try {
            boolean returnValue = false;

            // A response counts only if it exists and its own shouldShowHtml check passes, so a
            // cached response whose HTML may not be shown yet is left in place here.
            boolean responseOk = (mOEMResponse != null && mOEMResponse.shouldShowHtml());
            logger.debugWithThrowable("showMostRecentOEMResponse - responseOk = " + responseOk + "; mIsShowingMessage = " + mIsShowingMessage, null);
            // The account count gate matches checkPreconditions: 0 or 1 accounts pass, while 2 or
            // more skip the message.
            if (responseOk && !mIsShowingMessage && ServiceLocator.accountManager().getAccountCount() < 2) {
                logger.debugWithThrowable("showMostRecentOEMResponse - going to show OEMREsponse in a OEMEngineMessageActivity", null);
                Intent intent = new Intent(context, OEMEngineMessageActivity.class);
                intent.putExtra("EXTRA_OEM_RESPONSE", mOEMResponse);
                context.startActivity(intent);
                returnValue = true;
                // Clearing the cache after handing the response to the activity means a second
                // call does not show the same message again.
                mOEMResponse = null;
            } else {
                logger.debugWithThrowable("showMostRecentOEMResponse - skipping showing a message this time", null);
            }

            return returnValue;
        } catch (Exception e) {
            logger.errorWithThrowable("showMostRecentOEMResponse - exception thrown: ", e);
            return false;
        }
    }

    /**
     * Returns true only when every precondition passes, no account exists at all, and the clock
     * allows a refresh. Each failed check logs its reason and returns false, so the first failing
     * check decides the result.
     */
    public boolean shouldExtendLoadingForLanding(@Nullable Context context) {
        if (ServiceLocator.features().isVerboseLogging()) {
            logger.debugWithThrowable("shouldExtendLoadingForLanding " +
                    "- called from: " + AppConfig.getStackTraceString(3), null);
        }

        if (!checkPreconditions("shouldExtendLoadingForLanding", context)) {
            logger.debugWithThrowable("shouldExtendLoadingForLanding " +
                    "- all refresh preconditions did not pass; returning false", null);
            return false;
        }

        if (ServiceLocator.accountManager().hasAccounts()) {
            logger.debugWithThrowable("shouldExtendLoadingForLanding " +
                    "- someone is logged in; returning false", null);
            return false;
        }

        if (!OEMEngineClock.getInstance().canRefresh()) {
            logger.debugWithThrowable("shouldExtendLoadingForLanding - OEMEngineClock says we cannot refresh; aborting", null);
            return false;
        }

        return true;
    }

    /**
     * Lightweight probe: it sends the same request as a refresh but with the check flag set, and
     * it reports only whether the HTTP status was successful. The body is never parsed and no
     * engine state changes. The work runs on the io scheduler, and any error becomes false.
     */
    public Single<Boolean> checkForMessages(final Context context) {
        SingleOnSubscribe<Boolean> singleSource = new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> task) throws Exception {
                final long startTime = System.currentTimeMillis();

                try {
                    // The delay applies only in developer mode with no accounts, and only when the
                    // stored value is above 0; the default is 0, so there is no sleep.
                    if (ServiceLocator.features().isDeveloperMode() && !ServiceLocator.accountManager().hasAccounts()) {
                        long sleep = Pref.ABTestSettings.checkMessagesDelay.getLongValue(0);
                        if (sleep > 0) {
                            logger.warnWithThrowable("checkForMessages - sleeping = " + sleep, null);
                            Thread.sleep(sleep);
                        }
                    }

                    // Passing true adds the check_has_messages=true query parameter and no message
                    // parameter.
                    Request.Builder builder = constructRefreshRequest(context, null, true);

                    if (ServiceLocator.features().isDeveloperMode()) {
                        logger.debugWithThrowable("checkForMessages - url = " + builder.build().toString(), null);
                    }

                    Response response = ServiceLocator.httpClient().newCall(builder.build()).execute();

                    boolean hasMessages = (response != null && response.isSuccessful());

                    // The body is not needed, so the response is closed straight away to release
                    // the connection.
                    Util.closeQuietly(response);

                    logger.debugWithThrowable("checkForMessages - hasMessages = " + hasMessages, null);

                    task.onSuccess(hasMessages);
                } catch (Throwable throwable) {
                    // tryOnError does not throw if the subscriber has already gone; the error then
                    // reaches onErrorReturn below, which logs it and maps it to false.
                    task.tryOnError(throwable);
                } finally {
                    final long endTime = System.currentTimeMillis();

                    logger.debugWithThrowable("checkForMessages - entire call took = " + (endTime - startTime), null);

                }
            }
        };

        return io.reactivex.plugins.RxJavaPlugins.onAssembly(new SingleCreate<>(singleSource))
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .onErrorReturn(new Function<Throwable, Boolean>() {
                    @Override
                    public Boolean apply(Throwable throwable) throws Exception {
                        logger.errorWithThrowable("checkForMessages - exception thrown: ", throwable);

                        return false;
                    }
                });
    }

    /**
     * Package-private hook used to report when a message view is showing; a message id is recorded
     * only when showingMessage is true, and passing false does not clear it.
     */
    synchronized void setMessageShowing(final String messageId, final boolean showingMessage) {
        if (isNotProduction) {
            logger.debugWithThrowable("setMessageShowing - messageId = " + messageId + "; showingMessage = " + showingMessage, null);
        }

        mIsShowingMessage = showingMessage;

        if (showingMessage) {
            PrivacyPolicySpan.setShowingMessageId(messageId);
        }
    }

    /**
     * The event action depends on whether any account exists ("and_oem_fle" if so, otherwise
     * "and_oem_reg"), and the label joins id and suffix, for example "m1" and "_error" give
     * "m1_error".
     */
    void trackOemEvent(@NonNull String messageId, @NonNull String suffix) {
        Tracker.trackEvent("app_communication", ServiceLocator.accountManager().hasAccounts() ? "and_oem_fle" : "and_oem_reg", messageId + suffix);
    }

    /**
     * checks preconditions and attempts to update the engine via the oem url
     * @param context Context to check preconditions against
     * @param message String message which is appended to the target URL to look for a specific message instance
     * @param ignoreOEMChecks boolean which lets the caller refresh even if the OEMEngineClock says it cannot
     *
     * @return an observable with true passed back if a successful response was received; otherwise false
     */
    public synchronized Single<Boolean> refresh(final Context context, final String message, boolean ignoreOEMChecks) {
        if (ServiceLocator.features().isVerboseLogging()) {
            logger.debugWithThrowable("refresh - called with message = " + message + "; from: " + AppConfig.getStackTraceString(3), null);
        }

        if (!checkPreconditions("shouldExtendLoadingForLanding", context)) {
            logger.debugWithThrowable("shouldExtendLoadingForLanding " +
                    "- all refresh preconditions did not pass; aborting", null);
            return Single.just(false);
        }

        // A displayable cached response is handed to the handlers instead of fetching a new one;
        // the result is still false because no network call was made.
        if (mOEMResponse != null && mOEMResponse.shouldShowHtml()) {
            logger.debugWithThrowable("refresh - the cached mOEMResponse is okay to " +
                    "show so shortcutting to showing that now", null);
            attemptToShowOEMResponse();
            return Single.just(false);
        }

        // ignoreOEMChecks bypasses only this clock check; the precondition and cached response
        // checks above still apply.
        if (!OEMEngineClock.getInstance().canRefresh()) {
            if (!ignoreOEMChecks) {
                logger.debugWithThrowable("refresh - OEMEngineClock says we cannot refresh; aborting", null);
                return Single.just(false);
            } else {
                logger.warnWithThrowable("refresh - OEMEngineClock says we cannot refresh but" +
                        " ignoreOEMChecks param is true; continuing", null);
            }
        }

        // Only the first caller builds the Single; later callers before it finishes get the same
        // cached instance back.
        if (mRefreshInFlight == null) {
            logger.debugWithThrowable("refresh - called", null);

            BreadcrumbLogger.logOemEngine("startRefresh");

            // Returns true only when a successful response was received and passed to
            // handleOEMResponse; every other path, including exceptions, falls through to false.
            Callable<Boolean> callable = new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    final long startTime = System.currentTimeMillis();
                    Response response = null;

                    try {
                        // Same developer-mode test delay as checkForMessages, read from a separate
                        // preference.
                        if (ServiceLocator.features().isDeveloperMode() && !ServiceLocator.accountManager().hasAccounts()) {
                            long sleep = Pref.ABTestSettings.refreshDelay.getLongValue(0);
                            if (sleep > 0) {
                                logger.warnWithThrowable("refresh - sleeping = " + sleep, null);
                                Thread.sleep(sleep);
                            }
                        }

                        Request.Builder builder = constructRefreshRequest(context, message, false);

                        if (ServiceLocator.features().isDeveloperMode()) {
                            logger.debugWithThrowable("refresh - url = " + builder.build().toString(), null);
                        }

                        response = ServiceLocator.httpClient().newCall(builder.build()).execute();

                        // A null or unsuccessful response leaves the cached response and the clock
                        // rate unchanged; only the finally block below runs.
                        if (response != null && response.isSuccessful()) {
                            OEMResponse oemResponse = new OEMResponse(response);

                            // Called on the io thread; handleOEMResponse is synchronized on the
                            // engine, so it cannot interleave with showMostRecentOEMResponse or
                            // setMessageShowing.
                            handleOEMResponse(oemResponse);

                            Util.closeQuietly(response);

                            return true;
                        } else {
                            logger.warnWithThrowable("refresh - response is null or not successful; aborting", null);
                        }
                    } catch (Exception e) {
                        logger.errorWithThrowable("refresh - exception thrown: ", e);
                    } finally {
                        final long endTime = System.currentTimeMillis();

                        logger.debugWithThrowable("refresh - entire call took = " + (endTime - startTime), null);

                        BreadcrumbLogger.logOemEngine("finallyRefresh");

                        // Runs on success, failure and exception alike, so the clock is told a
                        // refresh attempt finished even when it failed.
                        OEMEngineClock.getInstance().onRefreshFinished();

                        // Closes the response again on every path; on the success path it was
                        // already closed before returning.
                        Util.closeQuietly(response);
                    }
                    return false;
                }
            };

            // cache() makes the callable run at most once however many subscribers join, and
            // onErrorReturnItem(false) keeps an error out of that cached result. The Single is
            // lazy, so no request starts until the first subscription.
            mRefreshInFlight = io.reactivex.plugins.RxJavaPlugins.onAssembly(new SingleFromCallable<>(callable))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .onErrorReturnItem(false)
                        .cache()
                            .doOnEvent(new io.reactivex.functions.BiConsumer<Boolean, Throwable>() {
                                @Override
                                public void accept(Boolean argument, Throwable throwable) throws Exception {
                                    // The reset takes the engine monitor because refresh reads and
                                    // writes the same field while holding it; the next refresh
                                    // after this starts a fresh request.
                                    synchronized (OEMEngine.this) {
                                        mRefreshInFlight = null;
                                    }
                                }
                            });
        } else {
            logger.debugWithThrowable("refresh - already refreshing; aborting", null);
        }

        return mRefreshInFlight;
    }

    /**
     * Builds the request URL from getOemUrl and appends query parameters in this order: message
     * (only if not empty), check_has_messages (only when ignoreActiveAccount), logged_in,
     * user_agent and oem_user_agent. It also sets the locale header.
     */
    private Request.Builder constructRefreshRequest(final Context context, final String message, boolean ignoreActiveAccount) {
        Uri.Builder uriBuilder = Uri.parse(getOemUrl()).buildUpon();

        if (!TextUtils.isEmpty(message)) {
            uriBuilder.appendQueryParameter("message", message);
        }

        if (ignoreActiveAccount) {
            uriBuilder.appendQueryParameter("check_has_messages", "true");
        }

        AbstractAccount account = ServiceLocator.accountManager().getAccount();

        // Sent as the text "true" or "false", from the account returned by getAccount().
        uriBuilder.appendQueryParameter("logged_in", "" + account.isReadyToSync());

        uriBuilder.appendQueryParameter("user_agent", UserAgentProvider.getUserAgent());

        uriBuilder.appendQueryParameter("oem_user_agent", PromoManager.getInstance(context).getOemUserAgent());

        final String url = uriBuilder.toString();

        logger.debugWithThrowable("constructRefreshRequest - target url = " + url, null);

        // The auth token is attached only when the account is ready to sync; otherwise the request
        // is built with a null token.
        Request.Builder builder = RequestFactory.createRequest(url, account.isReadyToSync() ? account.getAccountInfo().getAuthToken() : null);

        builder.addHeader("Accept-Language", LocaleUtils.getCurrentLocale().toString());

        return builder;
    }

    /**
     * Asks handlers to display mOEMResponse. It stops at the first handler whose refreshDone
     * returns true and does not clear the cached response; the log reports whether any handler
     * accepted it.
     */
    private void attemptToShowOEMResponse() {
        if (mOEMResponse == null) {
            logger.errorWithThrowable("attemptToShowOEMResponse - mOEMResponse is null; aborting", null);

            return;
        }

        logger.debugWithThrowable("attemptToShowOEMResponse - interface list is empty = " + isEmpty(), null);

        boolean handled = false;

        // The list from values() is reversed before the loop, so handlers are tried from the last
        // element of that list to the first.
        List<OEMEngineInterface> list = values();
        Collections.reverse(list);

        for (OEMEngineInterface handler : list) {
            try {
                // once a message was handled by someone, we stop
                if (handler.refreshDone()) {
                    handled = true;

                    break;
                }
            } catch (Exception e) {
                logger.errorWithThrowable("attemptToShowOEMResponse - exception thrown calling refreshDone on OEMEngineInterface: ", e);

                trackOemEvent(mOEMResponse.getMessageId(), "_error");
            }
        }

        if (handled) {
            logger.debugWithThrowable("attemptToShowOEMResponse - OEM response was handled", null);
        } else {
            logger.errorWithThrowable("attemptToShowOEMResponse - OEM response was NOT handled!", null);
        }
    }

    /**
     * handles the OEMResponse by:
     * 1) updating the clock refresh with the new rate and storing the response's flags.
     * 2) checking if the engine is allowed to run, aborting if not.
     * 3) caching the response and trying to show it if its HTML may be shown now; a response
     *    whose HTML may not be shown yet is only cached, and one with empty HTML is dropped.
     *
     * @param oemResponse this is the result of the networking call made and the parsed values
     *                    from the server
     */
    private synchronized void handleOEMResponse(OEMResponse oemResponse) {
        // A response that failed to parse changes nothing: the clock rate, flags and cache all
        // stay as they were.
        if (!oemResponse.isConstructedWithoutError()) {
            logger.warnWithThrowable("handleOEMResponse - oemResponse.responseOk() returned false; aborting", null);

            return;
        }

        // The rate and flags are stored before the allowed-to-run check, so a response that stops
        // the engine still updates them.
        OEMEngineClock.getInstance().setRefreshRateMinutes(oemResponse.getNewRefreshRateMinutes());

        PrivacyPolicySpan.setSkipNativeOemActivation(oemResponse.isSkipShowingNativeOEMActivation());
        PrivacyPolicySpan.setSkipOnboardFlow(oemResponse.isSkipOnboardFlow());
        PrivacyPolicySpan.setAllowedToRun(oemResponse.isAllowedToRun());

        if (!allowedToRun2()) {
            logger.errorWithThrowable("handleOEMResponse - allowedToRun() returned false; aborting", null);

            return;
        }

        // With the test flag on, the server HTML is replaced by a bundled test page chosen by
        // login state, and a random message id is set so the test message is not treated as one
        // already seen.
        if (Pref.ABTestSettings.testOemFlag.isEnabled()) {
            final boolean loggedIn = ServiceLocator.accountManager().getAccount().isReadyToSync();

            if (loggedIn) {
                oemResponse.overrideHtml(loadTestHtml(TestOEMLoggedIn));
            } else {
                oemResponse.overrideHtml(loadTestHtml(TestOEMLoggedOut));
            }

            oemResponse.setRandomMessageId();
        }

        // Any earlier unshown response is replaced in every branch below, and the last branch
        // clears it.
        if (mOEMResponse != null) {
            logger.warnWithThrowable("handleOEMResponse - we already had a valid OEM message " +
                    "that we did not show; overwriting it", null);
        }

        if (oemResponse.shouldShowHtml()) {
            logger.debugWithThrowable("handleOEMResponse - okToShowHTML returned true", null);

            mOEMResponse = oemResponse;

            attemptToShowOEMResponse();
        } else if (!TextUtils.isEmpty(oemResponse.getHtml())) {
            logger.debugWithThrowable("handleOEMResponse - okToShowHTML returned false and " +
                    "HTML is not empty so not attempting to show message right now", null);

            mOEMResponse = oemResponse;
        } else {
            logger.debugWithThrowable("handleOEMResponse - okToShowHTML returned false and " +
                    "HTML is empty so not keeping the response in memory", null);

            mOEMResponse = null;
        }
    }

    ///////////////////////////
    //
    //     PRECONDITIONS
    //
    ///////////////////////////

    /**
     * Checks to ensure that we should continue an operation or not
     *
     * @param caller String descriptor used for logging purposes
     * @param context Context to check network reachability against
     *
     * @return boolean value telling whether all preconditions passed
     */
    private boolean checkPreconditions(@NonNull String caller, @Nullable Context context) {
        // Checks run cheapest first and stop at the first failure. The null-context check comes
        // before the network check, because isNetworkUnreachable needs a context.
        if (!allowedToRun2()) {
            logger.debugWithThrowable(caller + " - allowedToRun() returned false; returning false", null);

            return false;
        } else if (AppConfig.shouldBlockDataUsage()) {
            logger.warnWithThrowable(caller + " - user hasn't agreed to data usage yet; returning false", null);

            return false;
        } else if (context == null) {
            logger.debugWithThrowable(caller + " - activity is null; returning false", null);

            return false;
        } else if (ScreenUtils.isNetworkUnreachable(context)) {
            logger.debugWithThrowable(caller + " - network is unreachable; returning false", null);

            return false;
        } else if (ServiceLocator.accountManager().getAccountCount() >= 2) {
            logger.debugWithThrowable(caller + " - not more than one account allowed; returning false", null);

            return false;
        }

        return true;
    }

    /**
     * Reads a boolean from the engine's state preference file; when the key is absent it defaults
     * to true, so the engine may run.
     */
    private boolean allowedToRun2() {
        if (!PreferenceHelper.getBooleanFromFile("OEMEngineStateFile", "AllowToRun_1482", true)) {
            logger.debugWithThrowable("allowedToRun - allowOEMEngineToRun() returned false; returning false", null);

            return false;
        }

        return true;
    }

    ///////////////////////////
    //
    //     TEST METHODS
    //
    ///////////////////////////

    private static final String TestOEMLoggedIn  = "test_oem_engine_logged_in.html";
    private static final String TestOEMLoggedOut = "test_oem_engine_logged_out.html";

    ///////////////////////////
    //
    //     NON-API METHODS
    //
    ///////////////////////////

    /**
     * @return whether the native promo activation is blocked
     */
    public boolean isNativePromoBlocked() {
        // Reads the stored promo-blocked flag; logging happens only in developer mode and does not
        // change the value returned.
        boolean returnVal = PrivacyPolicySpan.isPromoBlocked();

        if (ServiceLocator.features().isDeveloperMode()) {
            logger.debugWithThrowable("blockNativePromoActivation - returning " + returnVal, null);
        }

        return returnVal;
    }

    /**
     * Drops the cached response if it no longer applies to the given auth state
     */
    public void cleanUpCachedResponses(boolean loggedIn) {
        // Not synchronized; it simply drops the cached response when isMessageApplicable says it
        // does not suit the given login state, and otherwise keeps it.
        if (mOEMResponse == null) {
            logger.debugWithThrowable("cleanUpCachedResponses - no cached OEMResponse; aborting", null);

            return;
        } else if (!mOEMResponse.isMessageApplicable(loggedIn)) {
            logger.debugWithThrowable("cleanUpCachedResponses - message no longer valid for auth state; clearning mOEMResponse", null);

            mOEMResponse = null;

            return;
        }

        logger.debugWithThrowable("cleanUpCachedResponses - no cleaning needed", null);
    }

    // the stage server is used only outside China, in developer mode, with the stage server pref enabled
    String getOemUrl() {
        // The staging endpoint needs all three conditions; if any one is false, the default
        // endpoint is used.
        return !Evernote.isEvernoteChina() && ServiceLocator.features().isDeveloperMode() && Pref.ABTestSettings.stageServer.isEnabled()
            ? "https://stage-corp.notes.example/android/oem/"
            : "https://notes.example/android/oem/";
    }

    /**
     * True for any cached response, including one whose HTML may not be shown yet.
     */
    public boolean hasCachedResponse() {
        return mOEMResponse != null;
    }

    /**
     * resets the clock, drops the cached response and clears the clock and state preference files
     */
    public void wipeOEMEngineState() {
        logger.debugWithThrowable("wipeOEMEngineState - called", null);

        // The clock is reset before its preference file is cleared; the state file cleared below
        // is the one allowedToRun2 reads, so afterwards that lookup falls back to its default.
        OEMEngineClock.getInstance().resetWithReason("wipeOEMEngineState");

        mOEMResponse = null;

        PreferenceHelper.clear(Evernote.getAppContext(), "OEMEngineClock");
        PreferenceHelper.clear(Evernote.getAppContext(), "OEMEngineStateFile");
    }

    ///////////////////////////
    //
    //    OEMENGINE INTERFACE
    //
    ///////////////////////////

    public interface OEMEngineInterface extends AbstractEngine.EngineItem {
        /**
         * Returns true once a handler has taken the message, which stops attemptToShowOEMResponse
         * from offering it to further handlers.
         */
        boolean refreshDone();
    }

    /**
     * Registers a handler under key through putEntry so attemptToShowOEMResponse can offer it
     * messages.
     */
    public void registerInterfacer(String key, OEMEngineInterface OEMEngineInterface) {
        logger.debugWithThrowable("registerInterfacer - called with key = " + key, null);

        putEntry(key, OEMEngineInterface);
    }

    /**
     * Removes the handler stored under key so it is no longer offered messages.
     */
    public void deregisterInterfacer(String key) {
        logger.debugWithThrowable("deregisterInterfacer - called with key = " + key, null);

        remove(key);
    }

    ///////////////////////////
    //
    //        OVERRIDES
    //
    ///////////////////////////

    @Override
    protected TaggedLogger getLogger() {
        // Gives the base class the same tagged logger, so its log lines carry this class's tag.
        return logger;
    }

}
