/*
 * Decides whether to show the tier selection upsell (the TSD) to a basic-tier account, and
 * prepares the tier carousel intent for it. updateStatus runs from a background task: it fetches
 * an eligibility result from the service session, stores it through TsdStorage in a private
 * preferences file along with the session number that FLE progress is counted from, and returns
 * the result's time to live. Later, wantToShowInternal loads that stored result into mResult once
 * through refreshFields. It then copies the timing set, removes timings that conflict given FLE
 * progress, and matches what remains against the call's origin and the tracker session. When it
 * succeeds, it leaves the chosen intent in mIntent. The cached result and its session number are
 * shared by both paths; writes and the one-time load run under the instance lock, while TsdStorage
 * takes its class lock for every preference read and write.
 */
package com.evernote.messages.promo;

import text2.LayoutUtils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.PreferenceHelper;
import com.evernote.client.AbstractAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.EvernoteService;
import com.evernote.client.tracker.Tracker;
import com.evernote.help.HelpChecklistManager;
import com.evernote.help.TutorialManager;
import com.evernote.messages.DialogProducer;
import com.evernote.messages.InspirationalCards;
import com.evernote.messages.MessageManager;
import com.evernote.messages.MessageType;
import com.evernote.ui.NewTierCarouselActivity;
import com.evernote.ui.TierCarouselActivity;
import com.evernote.ui.helper.ScreenUtils;
import com.evernote.util.AppConfig;
import com.evernote.util.PromoManager;
import com.evernote.util.ServiceLocator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import tiers.ServiceLevel;

import userstore.DialogStyle;
import userstore.FleTiming;
import userstore.PromotionStatus;
import userstore.TsdEligibilityResult;
import userstore.UpsellType;

import logging.TaggedLogger;

import promotion.MarketingPromotions;

import engine.AccountEngine;

import placement.Placement;

/**
 * mResult starts null, and only non-null results are ever assigned to it, so once refreshFields
 * has run it stays filled for the life of the instance. wantToShowInternal reads it without
 * holding the instance lock.
 */
public class TSDProducer extends PromotionsProducer {

    protected static final TaggedLogger LOGGER = TaggedLogger.forClass(TSDProducer.class);
    /**
     * Gates most of the decision logging. It is a mutable static, so changing it affects every
     * instance at once.
     */
    private static boolean DEBUG = true;
    /**
     * Cached eligibility result. It is null until refreshFields or a write loads it; after that it
     * is replaced with each newly written result, never cleared.
     */
    private TsdEligibilityResult mResult = null;
    /**
     * Session from which FLE progress is measured for the cached result. It is persisted as
     * TSD_LAUNCH_COUNT_AT_WHICH_UPDATE_IS_PERFORMED. wantToShowInternal treats the use-case
     * carousel as unfinished while the current session is not past this number.
     */
    private long mResultObtainedAtSessionNum = 0L;
    private static final String TSD_OVERRIDE_UNSET = "0";
    /** Set with {@link #mIntent} by wantToShowInternal when the tier carousel is to be launched. */
    private Callback mCallback;
    /** The tier carousel intent wantToShowInternal chose to launch. */
    private android.content.Intent mIntent;

    /** What is told about the launched tier carousel; wantToShowInternal gives one with no reactions. */
    interface Callback {
    }

    /**
     * Handles the outcome of reporting promotion statuses. Success is only logged at debug level.
     * Failure is logged as an error and also passed to AppConfig as a handled exception.
     */
    protected MarketingPromotions.PromotionStatusCallback mPromotionsShownInterface = new MarketingPromotions.PromotionStatusCallback() {
        @Override
        public void onSuccess(List<PromotionStatus> promotions) {
            LOGGER.debugWithThrowable("mPromotionsShownInterface/promotionShownSucceeded - called", null);
        }

        @Override
        public void onFailed() {
            LOGGER.errorWithThrowable("mPromotionsShownInterface/errorReportingPromotionsShown - called", null);
            AppConfig.reportHandledException(new
                    Exception("mPromotionsShownInterface/errorReportingPromotionsShown - called"));
        }
    };

    public TSDProducer() {
        super("TSDProducer");
    }

    /**
     * Static persistence for the eligibility result and the shown flag in the PREF_TSD_PRODUCER
     * file. Every reading and writing method here is synchronized on the TsdStorage class, the
     * same lock refreshFields takes for its direct read of the launch count.
     */
    public static class TsdStorage {
        private static final TaggedLogger LOGGER = TaggedLogger.forName(TsdStorage.class.getSimpleName());

        /**
         * Reads the stored result.
         */
        public static synchronized TsdEligibilityResult readResult() {
            // Missing keys turn into defaults. shouldShow becomes false. Type and variation stay
            // unset when the stored int is the -1 sentinel, and timings stay unset when the stored
            // set is empty. The TTL becomes 0 when absent, which is also what a result saved
            // without a TTL reads back as.
            SharedPreferences preferences = getPreferences(Evernote.getAppContext());

            TsdEligibilityResult result = new TsdEligibilityResult();
            result.setShouldShowTsd(preferences.getBoolean("TSD_SHOULD_SHOW", false));

            // user type
            int value = preferences.getInt("TSD_TYPE", -1);
            if (value != -1) {
                result.setTsdType(UpsellType.findByValue(value));
            }


            //timings
            Set<String> fleTimingsAsString = preferences.getStringSet("TSD_TIMING",
                    new HashSet<String>());
            // Each string is the decimal value of a FleTiming as written by saveResult.
            // Integer.valueOf throws NumberFormatException on anything non-numeric, and this
            // method does not catch it.
            if (fleTimingsAsString != null && !fleTimingsAsString.isEmpty()) {
                Set<FleTiming> timings = new HashSet<>();
                for (String string : fleTimingsAsString) {
                    timings.add(FleTiming.findByValue(Integer.valueOf(string)));
                }

                result.setTsdTiming(timings);
            }

            //variation
            value = preferences.getInt("TSD_VARIATION", -1);
            if (value != -1) {
                result.setTsdVariation(DialogStyle.findByValue(value));
            }

            //ttl
            result.setTimeToLive(preferences.getLong("TSD_TTL", 0L));
            return result;
        }

        /**
         * MODE_PRIVATE keeps the file private to the app. TsdStorage and refreshFields use this
         * one file for all TSD keys.
         */
        public static SharedPreferences getPreferences(Context context) {
            return context.getSharedPreferences("PREF_TSD_PRODUCER", Context.MODE_PRIVATE);
        }

        /**
         * Set once the TSD has been marked shown for the stored result.
         * writeTierSelectionDisplayEligibilityResult clears it whenever a new result is written,
         * and wantToShowInternal refuses to show while it is true, except for precondition-only
         * checks.
         */
        public static synchronized boolean isTsdShown() {
            boolean isTsdShown = getPreferences(Evernote.getAppContext()).getBoolean("TSD_IS_SHOWN", false);
            return isTsdShown;
        }

        /**
         * With sync true the write is committed before returning; a failed commit throws in dev
         * builds and is reported as a handled exception in all others. With sync false the write
         * is applied asynchronously and its outcome is not checked.
         */
        public static synchronized void setTsdShown(boolean isTsdShown, boolean sync) {
            SharedPreferences preferences = getPreferences(Evernote.getAppContext());

            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("TSD_IS_SHOWN", isTsdShown);
            if (sync) {
                boolean committed = editor.commit();
                if (!committed) {
                    RuntimeException exception = new RuntimeException("TSD Result failed to commit!");
                    if (ServiceLocator.features().isDevBuild()) {
                        throw exception;
                    } else {
                        AppConfig.reportHandledException(exception);
                    }
                }
            } else {
                editor.apply();
            }
        }

        /**
         * Saves the result.
         */
        public static synchronized void saveResult(TsdEligibilityResult result, long sessionNum) {
            // Fills unset fields of the passed result in place before writing, so the caller's
            // object ends up with the same defaults as storage: type REGULAR_TSD, timings
            // {SUITABLE} and variation FULLSCREEN1BUTTON_DISMISS. sessionNum is stored as the
            // launch count that FLE progress is measured from.
            SharedPreferences preferences = getPreferences(Evernote.getAppContext());
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong("TSD_LAUNCH_COUNT_AT_WHICH_UPDATE_IS_PERFORMED",
                    sessionNum);
            editor.putBoolean("TSD_SHOULD_SHOW", result.isShouldShowTsd());

            // user type
            if (!result.isSetTsdType()) {
                result.setTsdType(UpsellType.REGULAR_TSD);
            }
            editor.putInt("TSD_TYPE", result.getTsdType().getValue());

            //timing
            if (!result.isSetTsdTiming()) {
                Set<FleTiming> defaultTimings = new HashSet<FleTiming>();
                defaultTimings.add(FleTiming.SUITABLE);
                result.setTsdTiming(defaultTimings);
            }
            Set<String> timings = new HashSet<String>();
            Set<FleTiming> fleTiming = result.getTsdTiming();
            for (FleTiming t : fleTiming) {
                // The timings are stored as strings because SharedPreferences only holds string
                // sets. For example, a set of two timings becomes two decimal strings, which
                // readResult parses back with Integer.valueOf.
                timings.add(Integer.toString(t.getValue()));
            }
            editor.putStringSet("TSD_TIMING", timings);

            // variation
            if (!result.isSetTsdVariation()) {
                result.setTsdVariation(DialogStyle.FULLSCREEN1BUTTON_DISMISS);
            }
            editor.putInt("TSD_VARIATION", result.getTsdVariation().getValue());

            //ttl
            if (result.isSetTimeToLive()) {
                // Removing the key instead of writing zero makes readResult fall back to its 0
                // default for a result that had no TTL.
                editor.putLong("TSD_TTL", result.getTimeToLive());
            } else {
                editor.remove("TSD_TTL");
            }
            // All fields go out in one synchronous commit. A failed commit throws only in dev
            // builds; in every other build it is reported and execution continues.
            boolean committed = editor.commit();
            if (!committed) {
                RuntimeException exception = new RuntimeException("TSD Result failed to commit!");
                if (ServiceLocator.features().isDevBuild()) {
                    throw exception;
                } else {
                    AppConfig.reportHandledException(exception);
                }
            }
        }
    }

    /**
     * Maps the account tier to the tracking category. BASIC gives upgrade_basic and PLUS gives
     * upgrade_plus; any other level, a null level included, falls through to upgrade_premium. A
     * null accountInfo throws, so callers check eligibility first.
     */
    private static String getCategory(AppAccountInfo accountInfo) {
        String category;
        ServiceLevel level = accountInfo.getServiceLevel();
        if (level == ServiceLevel.BASIC) {
            category = "upgrade_basic";
        } else if (level == ServiceLevel.PLUS) {
            category = "upgrade_plus";
        } else {
            category = "upgrade_premium";
        }
        return category;
    }

    /**
     * A preferences file used only to hand to Tracker.sendUniqueEvent for the TSD tracking events
     * sent from updateStatus and wantToShowInternal.
     */
    private SharedPreferences getGATrackerSharedPreferences() {
        return PreferenceHelper.getPreferencesFile(Evernote.getAppContext(),
                "GATrackerTSDSharedPreferences");
    }

    /**
     * Targeted upsells get the prefix tgtd_, and every other type, including a null type, gets
     * tier_. Then come the origin's string form and the style name: for style
     * FULLSCREEN1BUTTON_DISMISS and a REGULAR_TSD type the code ends in _FULLSCREEN1BUTTON_DISMISS
     * and starts with tier_.
     */
    private String getOfferCode(DialogProducer.ShowOrigin origin, UpsellType type, DialogStyle style) {
        if (UpsellType.TARGETED_UPSELL.equals(type)) {
            return "tgtd_" + origin + "_" + style.name();
        }
        return "tier_" + origin + "_" + style.name();
    }


    /**
     * Reads storage afresh on every call, unlike the instance cache mResult, which refreshFields
     * loads only once.
     */
    public static TsdEligibilityResult getTSDEligibilityResult() {
        return TsdStorage.readResult();
    }

    /**
     * Builds a one-line debug summary, adding each optional field only when it is set. A result
     * with shouldShow true and only a TTL of 3600 set yields shouldShow:true ttl:3600. Type and
     * variation print their numeric values, not their names.
     */
    private static String getTierEligibilityResultAsString(TsdEligibilityResult result) {
        //show/Hide
        String string = LayoutUtils.newBuilder("shouldShow:").append(result.isShouldShowTsd()).toString();

        /*
         * Type of prompt
         */
        if (result.isSetTsdType()) {
            string = LayoutUtils.newBuilderWith(string, " tsdType:").append(result.getTsdType().getValue()).toString();
        }

        /*
         * Timings
         */
        if (result.isSetTsdTiming()) {
            Set<FleTiming> timings = result.getTsdTiming();

            string = LayoutUtils.newBuilderWith(string, " tsdTimings:").append(getTsdTimingString(timings)).toString();
        }


        /*
         * Variations
         */
        if (result.isSetTsdVariation()) {
            string = LayoutUtils.newBuilderWith(string, " tsdVariation:").append(result.getTsdVariation().getValue()).toString();
        }


        /*
         * ttl
         */
        if (result.isSetTimeToLive()) {
            string = LayoutUtils.newBuilderWith(string, " ttl:").append(result.getTimeToLive()).toString();
        }

        return string;
    }

    /**
     * Lists the timings in the set's iteration order, each followed by a comma and a space; any
     * value not matched by the five cases prints as null. For example, {IMMEDIATELY} gives "{
     * IMMEDIATELY, }", and an empty set gives "{ }".
     */
    private static String getTsdTimingString(Set<FleTiming> timings) {
        StringBuilder sb = new StringBuilder("{ ");
        for (FleTiming t : timings) {
            if (t.equals(FleTiming.BEFORE_FLE)) {
                sb.append("BEFORE_FLE, ");
            } else if (t.equals(FleTiming.AFTER_FLE)) {
                sb.append("AFTER_FLE, ");
            } else if (t.equals(FleTiming.IMMEDIATELY)) {
                sb.append("IMMEDIATELY, ");
            } else if (t.equals(FleTiming.NOTE_CLOSE)) {
                sb.append("NOTE_CLOSE, ");
            } else if (t.equals(FleTiming.SUITABLE)) {
                sb.append("SUITABLE, ");
            } else {
                sb.append("null, ");
            }
        }
        return sb + "}";
    }

    /**
     * Only BASIC accounts are eligible. A null info or any other service level returns false, and
     * the reason is logged only when verbose logging is on.
     */
    public static boolean isUserEligibleForPromotion(@Nullable AppAccountInfo info) {
        if (info == null) {
            if (ServiceLocator.features().isVerboseLogging()) {
                LOGGER.debugWithThrowable("isUserEligibleForPromotion(): account info is null, not eligible", null);
            }
            return false;
        }

        if (info.getServiceLevel() != ServiceLevel.BASIC) {
            if (ServiceLocator.features().isVerboseLogging()) {
                LOGGER.debugWithThrowable("isUserEligibleForPromotion(): user is not basic, not eligible", null);
            }
            return false;
        }
        return true;
    }


    /**
     * Persists a newly fetched result and decides which session FLE progress is counted from: it
     * keeps the previous counting session only when nothing relevant changed. It runs under the
     * instance lock, so it cannot interleave with refreshFields on the same producer.
     */
    private synchronized void writeTierSelectionDisplayEligibilityResult(AbstractAccount account,
                                                                         TsdEligibilityResult result) {
        // Loads the previous result into mResult first, so the comparisons below always have
        // something to compare against, even on the first write in this process.
        refreshFields();

        long sessionNum = account.getSyncEngine().getSessionNumber();

        // A session number of 0 is treated as 1. For example, session 0 with no active tracker
        // session ends up stored as 2.
        if (sessionNum == 0) {
            sessionNum = 1L;
        }

        boolean currentSessionHasEngagement = Tracker.isSessionActive();
        // if we want to time the update for the new session instead of the current session, we should increase session num
        if (!currentSessionHasEngagement) {
            // For example, current session 5 with no active tracker session gives 6. The result
            // then counts from session 6, and wantToShowInternal first treats FLE as progressed in
            // session 7.
            sessionNum += 1;
        }


        // If tsd status has changed - reset the engagement retrieval time
        boolean tsdShown = TsdStorage.isTsdShown();
        boolean resetEngagementTime = true;
        if (result.isShouldShowTsd() == mResult.isShouldShowTsd()) {
            resetEngagementTime = tsdShown;
        }
        // Each write clears the shown flag synchronously, so isTsdShown no longer blocks the
        // display for the new result.
        TsdStorage.setTsdShown(false, true);

        // A field counts as changed when it is set on one side only, or set on both sides with
        // unequal values. Because saveResult filled defaults into the previous result, a new
        // result that leaves a field unset counts as changed; for example, unset timings against a
        // stored {SUITABLE}.
        boolean fieldsChanged = result.isSetTsdTiming() != mResult.isSetTsdTiming()
                || (result.isSetTsdTiming() && !result.getTsdTiming().equals(mResult.getTsdTiming()))
                || result.isSetTsdVariation() != mResult.isSetTsdVariation()
                || (result.isSetTsdVariation() && !result.getTsdVariation().equals(mResult.getTsdVariation()))
                || result.isSetTsdType() != mResult.isSetTsdType()
                || (result.isSetTsdType() && !result.getTsdType().equals(mResult.getTsdType()));

        if (resetEngagementTime || fieldsChanged) {
            mResultObtainedAtSessionNum = sessionNum;
            LOGGER.debugWithThrowable("writeTierSelectionDisplayEligibilityResult(): new session count " + sessionNum, null);
        } else {
            LOGGER.debugWithThrowable("writeTierSelectionDisplayEligibilityResult(): retaining old session count:" + mResultObtainedAtSessionNum + " but current session is:" + sessionNum, null);
        }
        if (DEBUG) {
            LOGGER.debugWithThrowable("writeTierSelectionDisplayEligibilityResult(): " + getTierEligibilityResultAsString(result), null);
        }
        // Saves with the retained or newly chosen counting session, not necessarily the current
        // one. The cache is then replaced with the same object, which saveResult has just filled
        // with defaults.
        TsdStorage.saveResult(result, mResultObtainedAtSessionNum);
        mResult = result;
    }

    /**
     * Loads from storage only while mResult is null. Once it is filled, later calls return
     * immediately, so the instance keeps its cached copy until the next write replaces it.
     */
    public synchronized void refreshFields() {
        if (mResult != null) {
            return;
        }
        TsdEligibilityResult result = TsdStorage.readResult();
        long sessionNum;
        // Taking the TsdStorage class lock keeps this direct read from overlapping a saveResult in
        // progress on another thread.
        synchronized (TsdStorage.class) {
            sessionNum = TsdStorage.getPreferences(Evernote.getAppContext())
                    .getLong("TSD_LAUNCH_COUNT_AT_WHICH_UPDATE_IS_PERFORMED", 0L);
        }
        mResultObtainedAtSessionNum = sessionNum;
        mResult = result;
    }

    /*
     * Track only if tracking is forced or the reason ends with "immediate".
     */
    public boolean shouldTrack(@Nullable String origin, boolean wantToShow) {
        // When wantToShow is false, only the reason blocked_immediate is tracked. blocked_suitable
        // and a null origin both return false.
        return wantToShow || (origin != null && origin.endsWith("immediate"));
    }

    @Override
    public boolean shouldUpdateFromBackgroundTask() {
        return true;
    }

    @Override
    protected long updateStatus(Context context, AbstractAccount account) {


        // Every path that cannot produce a result with a time to live returns -2; only a fetched
        // result that carries a TTL returns that TTL. Readiness, eligibility and connectivity are
        // all checked before any network call.
        if (!account.isReadyToSync()) {
            return -2L;
        }

        if (!isUserEligibleForPromotion(account.getAccountInfo())) {
            return -2L;
        }

        // If there's no connectivity, we can do nothing else now.
        if (ScreenUtils.isNetworkUnreachable(context)) {
            LOGGER.debugWithThrowable("updateStatus(): no connectivity, returning false", null);
            return -2L;
        }

        try {
            // Any exception thrown by this call or by the steps below, including a failed commit
            // in a dev build, is logged and turned into -2.
            TsdEligibilityResult result = EvernoteService.getSession(Evernote.getAppContext(), account.getAccountInfo())
                    .getTsdEligibility();

            // That's if we can't evaluate.
            if (result == null) {
                return -2L;
            }

            // Store result to preferences so that rest of the producer can use the latest data.
            writeTierSelectionDisplayEligibilityResult(account, result);

            // A result that says to show puts the TSD card back to NOT_SHOWN. Otherwise, a card
            // marked COMPLETE for an earlier result would keep blocking wantToShowInternal.
            if (result.isShouldShowTsd()) {
                // Reset the tier selection card to not shown.
                MessageManager.getInstance().setState(MessageType.MessageKey.TIER_SELECTION_DIALOG,
                        MessageType.CardState.NOT_SHOWN, false);
            }

            if (result.isSetTimeToLive()) {
                // IMMEDIATELY takes precedence over SUITABLE when both are present, and a set
                // containing neither sends no event. The category is fixed to upgrade_basic
                // because only BASIC accounts get past the eligibility check above.
                Set<FleTiming> timings = result.getTsdTiming();
                if (timings != null) {
                    if (timings.contains(FleTiming.IMMEDIATELY)) {
                        Tracker.sendUniqueEvent(getGATrackerSharedPreferences(), "upgrade_basic", "show_TSD", "immediate");
                    } else if (timings.contains(FleTiming.SUITABLE)) {
                        Tracker.sendUniqueEvent(getGATrackerSharedPreferences(), "upgrade_basic", "show_TSD", "suitable");
                    }
                } else {
                    Tracker.sendUniqueEvent(getGATrackerSharedPreferences(), "upgrade_basic", "show_TSD", "empty_timings");
                }

                return result.getTimeToLive();
            } else {
                return -2L;
            }
        } catch (Exception e) {
            LOGGER.errorWithThrowable("updateStatus(): Error occurred.", e);
            return -2L;
        }
    }

    /**
     * Runs the display checks in a fixed order: eligibility, pricing event and fullscreen
     * placement, cached timings, crash, connectivity, the API flag, the shown flag, card state,
     * and recent notifications or deep links. It then prunes a private copy of the timings and
     * matches what is left against origin and the tracker session. A true return leaves mCallback
     * and mIntent set for the carousel launch. checkPreconditionsOnly only skips the shown-flag
     * check.
     */
    @Override
    public boolean wantToShowInternal(Context context, AbstractAccount account, DialogProducer.ShowOrigin origin, boolean checkPreconditionsOnly) {

        if (!isUserEligibleForPromotion(account.getAccountInfo())) {
            LOGGER.debugWithThrowable("wantToShowInternal(): null account info or not a basic user, returning false", null);
            return false;
        }
        // Eligibility above has already required BASIC, so for the same account info this yields
        // upgrade_basic.
        String category = getCategory(account.getAccountInfo());

        // The pricing_event_enabled preference only matters on internal and dev builds, where a
        // false value stops the TSD. On other builds, or when the preference is true, the next
        // check is whether a fullscreen placement is already showing, which also stops the TSD.
        if ((!ServiceLocator.features().isInternalBuild() && !ServiceLocator.features().isDevBuild()) || PreferenceHelper.getBoolean2("pricing_event_enabled", true)) {
            if (AccountEngine.getInstance().isShowing(Placement.FULLSCREEN)) {
                LOGGER.debugWithThrowable("wantToShowInternal - CommEngine is showing FULLSCREEN placement; not showing TSD", null);
                return false;
            }
        } else {
            if (DEBUG) {
                LOGGER.debugWithThrowable("wantToShowInternal(): Pricing Event disabled as per pricing event setting. Not showing TSD.", null);
            }
            return false;
        }

        // Ensures mResult is loaded. Everything below reads this cached result, never storage
        // directly.
        refreshFields();

        // Copies the timings so that the additions and removals below change only this call's
        // view, never mResult or what was stored.
        Set<FleTiming> timings = mResult.getTsdTiming() == null ? null : new HashSet<>(mResult.getTsdTiming());
        if (timings == null || timings.isEmpty()) {
            if (DEBUG) {
                LOGGER.debugWithThrowable("wantToShowInternal(): No timings available.", null);
            }
            return false;
        }

        long sessionNum = account.getSyncEngine().getSessionNumber();

        if (DEBUG) {
            LOGGER.debugWithThrowable("wantToShowInternal(): ***** ORIGIN:" + origin.name()
                    + " with " + getTierEligibilityResultAsString(mResult)
                    + " on session #" + sessionNum, null);
        }

        // useCaseCarouselDone is false only while the use-case stacks are unfinished and the
        // current session is not yet past the counting session. For example, with a result counted
        // from session 6, session 6 gives false while the stacks are unfinished; from session 7 on
        // it is true whatever the stacks' state.
        boolean useCaseCarouselDone = true;
        // Use case cards not done and no new session since the result was obtained: FLE is not done yet.
        if (!InspirationalCards.areUseCaseCardStacksDone() && (mResultObtainedAtSessionNum + 1) > sessionNum) {
            useCaseCarouselDone = false;
        }

        // reportStop needs four things at once: the carousel is not done, the first-launch
        // tutorial exists, it is not completed, and Evernote.isOffline() returns true. It is
        // consulted only when BEFORE_FLE and SUITABLE are both present.
        HelpChecklistManager skittlesTutorialManager = TutorialManager.INSTANCE.getTutorial(
                TutorialManager.TutorialId.FIRST_LAUNCH_SKITTLE);
        // FLE not done and the first launch tutorial is not finished: client is scheduled for FLE
        boolean reportStop = !useCaseCarouselDone && skittlesTutorialManager != null
                && !skittlesTutorialManager.isCompleted() && Evernote.isOffline();

        // From the 2nd session on, AFTER_FLE also allows a suitable timing.
        if (!Evernote.isOffline() && timings.contains(FleTiming.AFTER_FLE) && (mResultObtainedAtSessionNum + 1) <= sessionNum) {
            if (DEBUG) {
                LOGGER.debugWithThrowable("wantToShowInternal(): 2nd or greater launch for AFTER_FLE control users or existing users, will launch TSD at suitable time.", null);
            }

            // For example, a result counted from session 6 and checked online in session 7 turns
            // {AFTER_FLE} into {AFTER_FLE, SUITABLE}. The AFTER_FLE resolution below then removes
            // one of the two, depending on FLE progress.
            if (!timings.contains(FleTiming.SUITABLE)) {
                timings.add(FleTiming.SUITABLE);
            }
        }

        // This value only labels blocked attempts: blocked_immediate when IMMEDIATELY is present,
        // blocked_suitable when only SUITABLE is, and null otherwise. Through shouldTrack, only
        // blocked_immediate is ever sent as an event.
        String immediateConditionReason = null;

        if (timings.contains(FleTiming.IMMEDIATELY)) {
            immediateConditionReason = "blocked_immediate";
        } else if (timings.contains(FleTiming.SUITABLE)) {
            immediateConditionReason = "blocked_suitable";
        }

        if (Evernote.crashedWithin(10 * 60 * 1000)) {
            if (DEBUG) {
                LOGGER.debugWithThrowable("wantToShowInternal(): App has crashed recently, not a good time to show the TSD.", null);
            }
            if (shouldTrack(immediateConditionReason, false)) {
                Tracker.sendUniqueEvent(getGATrackerSharedPreferences(), category, immediateConditionReason, "crash");
            }
            return false;
        }

        // If there's no connectivity, we can do nothing else now.
        if (ScreenUtils.isNetworkUnreachable(context)) {
            LOGGER.debugWithThrowable("wantToShowInternal(): no connectivity, returning false", null);
            if (shouldTrack(immediateConditionReason, false)) {
                Tracker.sendUniqueEvent(getGATrackerSharedPreferences(), category, immediateConditionReason, "offline");
            }
            return false;
        }

        // Because the crash and connectivity checks come first, those blocks are tracked even for
        // a result the API says not to show. This check itself sends no event.
        if (!mResult.isShouldShowTsd()) {
            if (DEBUG) {
                LOGGER.debugWithThrowable("wantToShowInternal(): Not showing the TSD as instructed by the API.", null);
            }
            return false;
        }

        // Skipped when only preconditions are checked, so an already shown TSD still passes that
        // kind of call.
        if (!checkPreconditionsOnly && TsdStorage.isTsdShown()) {
            if (DEBUG) {
                LOGGER.debugWithThrowable("wantToShowInternal(): Not showing the TSD as it has already been shown.", null);
            }
            if (shouldTrack(immediateConditionReason, false)) {
                Tracker.sendUniqueEvent(getGATrackerSharedPreferences(), category, immediateConditionReason, "already_shown");
            }
            return false;
        }

        /*
         * If the TSD card is complete for the current tier result, the TSD is not presented again.
         */
        if (MessageManager.getInstance().getState(MessageType.MessageKey.TIER_SELECTION_DIALOG).equals(MessageType.CardState.COMPLETE)) {
            // updateStatus resets this card to NOT_SHOWN whenever a new result says to show, so
            // COMPLETE only holds until the next positive result.
            if (DEBUG) {
                LOGGER.debugWithThrowable("wantToShowInternal(): Not showing the TSD as TSD has already been shown for the current Eligibility Result.", null);
            }
            if (shouldTrack(immediateConditionReason, false)) {
                Tracker.sendUniqueEvent(getGATrackerSharedPreferences(), category, immediateConditionReason, "tsd_marked_complete");
            }
            return false;
        }

        // Recent notifications and deep links block only non-immediate timings; an IMMEDIATELY
        // timing ignores both.
        if (!timings.contains(FleTiming.IMMEDIATELY)) {

            if (Evernote.wasNotifiedRecently()) {
                if (DEBUG) {
                    LOGGER.debugWithThrowable("wantToShowInternal(): A notification was tapped recently, let's not interrupt the user's flow.", null);
                }
                return false;
            }

            if (Evernote.wasDeepLinkedRecently()) {
                if (DEBUG) {
                    LOGGER.debugWithThrowable("wantToShowInternal(): App was deep linked recently, let's not interrupt the user's flow.", null);
                }
                return false;
            }
        }

        boolean wantToShow = false;

        // IMMEDIATELY is a stronger condition than SUITABLE.
        if (timings.contains(FleTiming.SUITABLE) && timings.contains(FleTiming.IMMEDIATELY)) {
            // For example, {SUITABLE, IMMEDIATELY, AFTER_FLE} becomes {IMMEDIATELY, AFTER_FLE}
            // before the FLE-specific resolution below.
            timings.remove(FleTiming.SUITABLE);

            if (DEBUG) {
                LOGGER.debugWithThrowable("Timings contain SUITABLE & IMMEDIATELY, remove SUITABLE as IMMEDIATELY is a stronger condition.", null);
            }
        }

        // Captured before any removal. As long as no IMMEDIATELY timing remains, it still sends
        // the selection below into the BEFORE_FLE branch, even after BEFORE_FLE itself has been
        // removed from the set.
        boolean wantToShowTsdWithBeforeFle = timings.contains(FleTiming.BEFORE_FLE);
        // If BEFORE_FLE is part of the timing conditions, let's see if we can attach it with other timing conditions.
        if (wantToShowTsdWithBeforeFle) {
            if (timings.contains(FleTiming.SUITABLE)) {
                // If client is scheduled for FLE, let's remove the suitable condition.
                if (reportStop) {
                    // When reportStop is false and the carousel is not done, both BEFORE_FLE and
                    // SUITABLE stay in the set.
                    timings.remove(FleTiming.SUITABLE);

                    if (DEBUG) {
                        LOGGER.debugWithThrowable("Timings contain BEFORE_FLE & SUITABLE, client is scheduled for FLE, remove SUITABLE.", null);
                    }
                } else if (useCaseCarouselDone) {
                    // If client is done for FLE, let's remove the BEFORE_FLE condition.
                    // Still, this condition may be activated, but by a stronger bet, such as IMMEDIATELY.
                    timings.remove(FleTiming.BEFORE_FLE);

                    if (DEBUG) {
                        LOGGER.debugWithThrowable("Timings contain BEFORE_FLE & SUITABLE, client is done for FLE, remove BEFORE_FLE, however, BEFORE_FLE may still activate a stronger condition.", null);
                    }
                }
            } else if (timings.contains(FleTiming.IMMEDIATELY)) {
                timings.remove(FleTiming.BEFORE_FLE);

                if (DEBUG) {
                    LOGGER.debugWithThrowable("Timings contain BEFORE_FLE & IMMEDIATELY, remove BEFORE_FLE as IMMEDIATELY is a stronger condition.", null);
                }
            }
        }

        // If AFTER_FLE is part of the timing conditions, let's see if we can attach it with other timing conditions.
        if (timings.contains(FleTiming.AFTER_FLE)) {
            // With the carousel done, AFTER_FLE is dropped in favour of the other timing;
            // otherwise the other timing is dropped and AFTER_FLE is kept. For example,
            // {AFTER_FLE, IMMEDIATELY} in the counting session with unfinished stacks becomes
            // {AFTER_FLE}, which then shows only from an AFTER_FLE origin once the carousel is
            // done.
            if (timings.contains(FleTiming.SUITABLE)) {
                // If client is done for FLE, let's remove the AFTER_FLE condition.
                if (useCaseCarouselDone) {
                    timings.remove(FleTiming.AFTER_FLE);

                    if (DEBUG) {
                        LOGGER.debugWithThrowable("Timings contain AFTER_FLE & SUITABLE, client is done for FLE, remove AFTER_FLE.", null);
                    }
                } else {
                    // If client isn't done with FLE, let's remove this condition.
                    timings.remove(FleTiming.SUITABLE);

                    if (DEBUG) {
                        LOGGER.debugWithThrowable("Timings contain AFTER_FLE & SUITABLE, client is scheduled for FLE, remove SUITABLE.", null);
                    }
                }
            } else if (timings.contains(FleTiming.IMMEDIATELY)) {

                // If client is done with FLE, let's remove the AFTER_FLE condition.
                if (useCaseCarouselDone) {
                    timings.remove(FleTiming.AFTER_FLE);

                    if (DEBUG) {
                        LOGGER.debugWithThrowable("Timings contain AFTER_FLE & IMMEDIATELY, client is done with FLE, remove AFTER_FLE.", null);
                    }
                } else {
                    // If client isn't done with FLE, let's remove the IMMEDIATELY condition.
                    timings.remove(FleTiming.IMMEDIATELY);

                    if (DEBUG) {
                        LOGGER.debugWithThrowable("Timings contain AFTER_FLE & IMMEDIATELY, client isn't done with FLE, remove IMMEDIATELY.", null);
                    }
                }
            }
        }

        // Records which timing triggered the display and is passed into the carousel intent. It is
        // set whenever wantToShow becomes true below.
        FleTiming conditionSelected = null;

        // We want to show the dialog soon as possible after an engagement.
        if (timings.contains(FleTiming.IMMEDIATELY)) {
            // We can also show right away.
            if (Tracker.isSessionActive()) {
                conditionSelected = FleTiming.IMMEDIATELY;
                wantToShow = true;

                if (DEBUG) {
                    LOGGER.debugWithThrowable("Timings contains IMMEDIATELY, and client is in a session, launching.", null);
                }
            }
        } else {
            // BEFORE_FLE is treated like IMMEDIATELY here.
            if (wantToShowTsdWithBeforeFle) {
                // As with IMMEDIATELY, an inactive tracker session means no display, with no
                // fallback to the origin-based timings.
                if (Tracker.isSessionActive()) {
                    conditionSelected = FleTiming.BEFORE_FLE;
                    wantToShow = true;

                    if (DEBUG) {
                        LOGGER.debugWithThrowable("Timings contained BEFORE_FLE, and this condition is now treated similar to IMMEDIATELY, launching.", null);
                    }
                }
            } else {
                // Reached only when no IMMEDIATELY timing remains and BEFORE_FLE was not among the
                // requested timings, so the decision rests on where the call came from.
                switch (origin) {
                    case BEFORE_FLE:
                        if (wantToShowTsdWithBeforeFle) {
                            conditionSelected = FleTiming.BEFORE_FLE;
                            wantToShow = true;
                        }
                        break;
                    case AFTER_FLE:
                        // An AFTER_FLE origin shows when AFTER_FLE or SUITABLE survived pruning
                        // and the carousel is done; the selection is recorded as AFTER_FLE either
                        // way.
                        if ((timings.contains(FleTiming.AFTER_FLE) || timings.contains(FleTiming.SUITABLE))
                                && useCaseCarouselDone) {
                            conditionSelected = FleTiming.AFTER_FLE;
                            wantToShow = true;
                        }
                        break;
                    case NOTE_DONE:
                    case MAIN_ACTIVITY:
                    case OTHER:
                    case ACTIVITY_RESULT:
                        // For NOTE_DONE, NOTE_CLOSE is chosen first, but a done carousel with
                        // SUITABLE or AFTER_FLE overrides the selection to SUITABLE.
                        // MAIN_ACTIVITY, OTHER and ACTIVITY_RESULT can only show through that
                        // second test.
                        if (origin == DialogProducer.ShowOrigin.NOTE_DONE && timings.contains(FleTiming.NOTE_CLOSE)) {
                            conditionSelected = FleTiming.NOTE_CLOSE;
                            wantToShow = true;
                        }
                        if (useCaseCarouselDone) {
                            LOGGER.debugWithThrowable("wantToShowInternal(): Inspirational cards done. So we wanna show after FLE or on suitable", null);
                            if (timings.contains(FleTiming.SUITABLE) || timings.contains(FleTiming.AFTER_FLE)) {
                                conditionSelected = FleTiming.SUITABLE;
                                wantToShow = true;
                            }
                        } else {
                            LOGGER.debugWithThrowable("wantToShowInternal(): Inspirational cards not done or first launch flow not done, not a suitable time to show TSD.", null);
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        // Any unused verified promo overrides every timing decision above, and that block is not
        // tracked.
        if (((ArrayList<?>) PromoManager.getInstance(context).getUnusedVerifiedPromos(account)).size() > 0) {
            if (DEBUG) {
                LOGGER.debugWithThrowable("wantToShowInternal - has unused promos; setting shouldShow to false", null);
            }
            wantToShow = false;
        }

        if (!wantToShow) {
            if (DEBUG) {
                LOGGER.debugWithThrowable("wantToShowInternal(): Inappropriate timing to show TSD. Current: " + origin.name() + " Timings: " + getTsdTimingString(timings), null);
            }
            return false;
        }


        DialogStyle originalStyle = mResult.getTsdVariation();
        UpsellType type = mResult.getTsdType();

        // The offer code built from the API's style is passed to resolveVariation, which may
        // return a different style. The code is then rebuilt from the style actually used, so the
        // carousel receives a code that matches it; only the debug log records both codes when
        // they differ.
        String offerCode = getOfferCode(origin, type, originalStyle);
        DialogStyle currentStyle = TierCarouselActivity.resolveVariation(account.getAccountInfo(),
                originalStyle, offerCode);
        String validatedOfferCode = getOfferCode(origin, type, currentStyle);
        if (DEBUG) {
            if (offerCode.equals(validatedOfferCode)) {
                LOGGER.debugWithThrowable(LayoutUtils.concatFour("wantToShowInternal(): Offer code:",
                        validatedOfferCode, " category:", category), null);
            } else {
                LOGGER.debugWithThrowable("wantToShowInternal(): Original offer code:" + offerCode
                        + " Offer code:" + validatedOfferCode + " category:" + category, null);
            }
        }

        Callback callback = new Callback() {
        };
        mCallback = callback;
        // isChinaService selects NewTierCarouselActivity's builder, and otherwise
        // TierCarouselActivity's. Both get the same selected condition, resolved style, type and
        // validated offer code.
        mIntent = androidx.appcompat.graphics.drawable.TextColorUtils.isChinaService() ?
                NewTierCarouselActivity.buildTierCarouselIntent(context, conditionSelected, currentStyle, type,
                        validatedOfferCode) :
                TierCarouselActivity.buildTierIntent(context, conditionSelected, currentStyle, type,
                        validatedOfferCode);
        LOGGER.debugWithThrowable("wantToShowInternal(): attempting to launch TierCarouselActivity", null);
        return true;
    }
}
