/*
 * Decides, for each educational card kind, whether the card should appear, keeps its stored state
 * current, and builds the buttons it offers along with what each button does. Visibility and state
 * come from the account's features, its notebook counts and note history, and app preferences. The
 * three offline-notebook upsell kinds are treated as one group: showing or dismissing any of them
 * dismisses the other two. The share-notebook action keeps a click timestamp in an instance field
 * to ignore repeated taps, and it loads notebook data on a background thread before it starts the
 * share screen.
 */
package com.evernote.help;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceActivity;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.evernote.PreferenceHelper;
import com.evernote.Pref;
import com.evernote.client.AbstractAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.tracker.Tracker;
import com.evernote.context.ContextManager;
import com.evernote.android.multishotcamera.magic.MagicIntent;
import com.evernote.messages.CardActions;
import com.evernote.messages.CardActions.CardAction;
import com.evernote.messages.CardMessageHandler;
import com.evernote.messages.MessageManager;
import com.evernote.messages.MessageType.CardKind;
import com.evernote.messages.MessageType.CardRef;
import com.evernote.messages.MessageType.CardState;
import com.evernote.messages.OfflineNotebooksUpsellNotificationProducer;
import com.evernote.ui.EvernotePreferenceActivity;
import com.evernote.ui.TierCarouselActivity;
import com.evernote.ui.helper.ScreenUtils;
import com.evernote.ui.notebook.NotebookDataSource;
import com.evernote.ui.pinlock.PinLockHelper;
import com.evernote.ui.securitypreference.SecurityPreferenceFragment;
import com.evernote.ui.widgetfle.WidgetFleActivity;
import com.evernote.util.ConfigUtil;
import com.evernote.util.Features;
import com.evernote.util.ServiceLocator;
import com.evernote.util.ToastUtils;
import com.obnevio.eldaren.R;
import logging.TaggedLogger;
import paywall.PayWallDiscounts;
import share.NoteType;
import tiers.ServiceLevel;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * Implements the card-handler callbacks for educational cards. Only visibility, state updates and
 * action buttons carry logic; icon, title, body, highlight text and custom card all return 0 or
 * null for every kind.
 */
public class EducationalCards implements CardMessageHandler {

    protected static final TaggedLogger LOGGER = TaggedLogger.forClass(EducationalCards.class);
    /**
     * Time in milliseconds of the last accepted share-notebook tap, or 0 once the share screen has
     * been started. Taps less than 3000 ms after this value are ignored. It is volatile so a write
     * from one thread is seen by reads on another.
     */
    protected volatile long mShareNotebookClicked;

    @Override
    public boolean wantToShow(Context context, final AbstractAccount account, final CardKind kind) {
        // The global tips switch lives in the package preferences, so a single flag hides every
        // card kind before the account or kind is examined.
        SharedPreferences sharedPreferences = PreferenceHelper.getPackagePreferences(context);
        // A missing key reads as false, so tips are on until the flag is written.
        if (sharedPreferences.getBoolean("USER_EDUCATION_TIPS_OFF", false)) {
            return false;
        }
        // With no account, no card is wanted, even kinds that fall to the default branch.
        if (account == null) {
            return false;
        }
        switch (kind) {
            case BUSINESS_CARD:
                return ServiceLocator.features().isFeatureAvailableForAccount(Features.Feature.BUSINESS_CARD_CAMERA, account);
            case OFFLINE_NOTEBOOK_UPSELL:
                // The three upsell kinds share the same feature test and differ only by network
                // state. The plain upsell ignores the network, the offline version needs it
                // unreachable, and the reminder needs it reachable plus a stored reminder value.
                return !ServiceLocator.features().isFeatureAvailableForAccount(Features.Feature.OFFLINE_NOTEBOOK, account);
            case OFFLINE_NOTEBOOK_UPSELL_OFFLINE_VER:
                return !ServiceLocator.features().isFeatureAvailableForAccount(Features.Feature.OFFLINE_NOTEBOOK, account) && ScreenUtils.isNetworkUnreachable(context);
            case OFFLINE_NOTEBOOK_UPSELL_REMINDER:
                // The reminder value is set to null when the reminder card is shown or dismissed,
                // so this branch turns false after one appearance until something stores a new
                // value.
                return !ServiceLocator.features().isFeatureAvailableForAccount(Features.Feature.OFFLINE_NOTEBOOK, account)
                        && !ScreenUtils.isNetworkUnreachable(context) && Pref.OFFLINE_NOTEBOOK_REMINDER.value() != null;
            case CONTEXT_INTRO:
            case CONTEXT_INTRO_JP:
                return ServiceLocator.features().isFeatureAvailableForAccount(Features.Feature.CONTEXT, account);
            case SHARE_NOTEBOOK:
                // Needs at least two notebooks and fewer than three shared ones. For example, 4
                // notebooks with 2 shared returns true, 4 with 3 shared returns false, and 1
                // notebook returns false whatever the shared count. updateStatus repeats this same
                // test.
                return account.getAccountInfo().getNotebookCount() > 1 && account.getProviderCache().getSharedNotebookCount() < 3;
            case TUTORIAL_PIN_LOCK:
                return !PinLockHelper.isPinSet(context);
            case WIDGET:
                return !Pref.WIDGET_USED.value();
            case PIN_LOCK_FINGERPRINT:
                // The card is wanted only when the fingerprint feature is available and
                // fingerprint unlock is not yet turned on; the preference value is unboxed here.
                return ServiceLocator.features().isFeatureAvailableForAccount(Features.Feature.FINGERPRINT, account) &&
                        !Pref.FINGERPRINT_ENABLED.value().booleanValue();
            default:
                // Kinds not listed, such as EMAIL_TO_EVERNOTE or QUICK_NOTE_NOTIFICATION_CARD, are
                // always wanted once the tips switch and account checks pass.
                return true;
        }
    }

    /**
     * Return pair of guid and title for a notebook that has notes, and is not the default one
     */
    protected static Pair<String, String> getMostRecentNotebookWithNotes(Context context, @NonNull AppAccountInfo accountInfo) {
        // The default notebook guid is both the value to skip in the loop and the fallback result,
        // so the method always returns some pair.
        final String currentNotebook = accountInfo.getDefaultNotebookGuid();
        NotebookDataSource.NotebookCounts result = null;
        try {
            result = new NotebookDataSource(accountInfo.getAccount()).loadNotebooks(4, false, true, false);
            // Rows are scanned in the order loadNotebooks returns them, and the first match wins.
            // An empty cursor skips the loop and falls through to the default notebook.
            if (result.cursor.moveToFirst()) {
                do {
                    // column 3: note count, column 2: notebook guid, column 1: notebook name
                    final int noteCount = result.cursor.getInt(3);
                    final String notebookGuid = result.cursor.getString(2);
                    // A notebook with zero notes, or the default notebook itself, is skipped.
                    if (noteCount > 0 && !currentNotebook.equals(notebookGuid)) {
                        return Pair.create(notebookGuid, result.cursor.getString(1));
                    }
                } while (result.cursor.moveToNext());
            }
        } catch (Exception e) {
            // if the query fails, fall back to the default notebook
        } finally {
            // result stays null if loadNotebooks throws, so the guard avoids a second exception.
            // The finally block also closes the cursor on the early return inside the loop.
            if (result != null) {
                result.cursor.close();
            }
        }
        // Fallback path when no row matched or the query failed. The title is looked up by guid
        // from the provider cache instead of from the cursor.
        return Pair.create(currentNotebook, accountInfo.getAccount().getProviderCache().getNotebookName(currentNotebook, false));
    }

    /**
     * Returns the upsell kinds other than the given one. For example, OFFLINE_NOTEBOOK_UPSELL
     * yields the offline version and the reminder. Any non-upsell kind yields all three, so
     * callers must first check isOfflineNotebookCard.
     */
    private List<CardKind> getOtherOfflineNotebookCards(CardKind kind) {
        ArrayList<CardKind> others = new ArrayList<CardKind>(2);
        if (kind != CardKind.OFFLINE_NOTEBOOK_UPSELL) {
            others.add(CardKind.OFFLINE_NOTEBOOK_UPSELL);
        }
        if (kind != CardKind.OFFLINE_NOTEBOOK_UPSELL_OFFLINE_VER) {
            others.add(CardKind.OFFLINE_NOTEBOOK_UPSELL_OFFLINE_VER);
        }
        if (kind != CardKind.OFFLINE_NOTEBOOK_UPSELL_REMINDER) {
            others.add(CardKind.OFFLINE_NOTEBOOK_UPSELL_REMINDER);
        }
        return others;
    }

    /**
     * True only for the three offline-notebook upsell kinds.
     */
    private boolean isOfflineNotebookCard(CardKind kind) {
        return kind == CardKind.OFFLINE_NOTEBOOK_UPSELL
                || kind == CardKind.OFFLINE_NOTEBOOK_UPSELL_OFFLINE_VER
                || kind == CardKind.OFFLINE_NOTEBOOK_UPSELL_REMINDER;
    }

    /**
     * Keeps the upsell kinds mutually exclusive. Once one of them is shown or dismissed, the other
     * two are dismissed through the shared MessageManager. Non-upsell kinds are left untouched.
     */
    protected void dismissOtherOfflineNbCards(AbstractAccount account, CardKind shownOrDismissed) {
        if (isOfflineNotebookCard(shownOrDismissed)) {
            for (CardKind otherCard : getOtherOfflineNotebookCards(shownOrDismissed)) {
                MessageManager.getInstance().dismissCard(account, otherCard, false, true);
            }
        }
    }

    @Override
    public void dismissed(Context context, AbstractAccount account, CardKind cardKind, boolean shouldSyncToServer) {
        // Dismissing any one upsell card dismisses the whole group, so the user is not shown a
        // sibling card right after closing one.
        dismissOtherOfflineNbCards(account, cardKind);

        // Clearing the stored reminder makes wantToShow return false for the reminder kind from
        // then on.
        if (cardKind == CardKind.OFFLINE_NOTEBOOK_UPSELL_REMINDER) {
            Pref.OFFLINE_NOTEBOOK_REMINDER.set(null);
        }
    }

    @Override
    public void shown(Context context, AbstractAccount account, CardKind cardKind) {
        // Showing one upsell card also dismisses its siblings, so at most one of the three is
        // displayed.
        dismissOtherOfflineNbCards(account, cardKind);

        // The reminder is cleared as soon as it is shown, not only when it is dismissed, so it
        // appears once per stored reminder.
        if (cardKind == CardKind.OFFLINE_NOTEBOOK_UPSELL_REMINDER) {
            Pref.OFFLINE_NOTEBOOK_REMINDER.set(null);
        }

        if (cardKind == CardKind.QUICK_NOTE_NOTIFICATION_CARD) {
            // Only the quick-note notification card sends an analytics event when shown.
            Tracker.trackEventWithValue("card_intro", "notification_quick_note_widget", "shown", 0);
        }
    }

    @Override
    public void updateStatus(MessageManager manager, final AbstractAccount account, CardRef cardRef, Context context) {
        // Without an account, no state is changed.
        if (account == null) {
            return;
        }
        // Only CardKind references are handled; any other CardRef is ignored.
        if (cardRef instanceof CardKind) {
            final CardKind kind = (CardKind) cardRef;
            final CardState state = manager.getState(cardRef);
            // COMPLETE is final here, so a completed card is never moved back to NOT_SHOWN.
            if (state == CardState.COMPLETE) {
                return;
            }
            // A dismissed card stays dismissed once it has been shown its maximum number of times.
            // For example, with a max of 3, a dismissed card shown 3 times is left alone, but one
            // shown 2 times goes on to the switch and may be reset to NOT_SHOWN.
            if ((state == CardState.DISMISSED || state == CardState.USER_DISMISSED)
                    && manager.getShownCount(cardRef) >= kind.getMaxCount()) {
                return;
            }

            switch (kind) {
                case WIDGET:
                    // Once the widget has been used the card is completed for good; otherwise it
                    // is reset to NOT_SHOWN.
                    boolean wantToShow = !Pref.WIDGET_USED.value().booleanValue();
                    manager.setState(kind, wantToShow ? CardState.NOT_SHOWN : CardState.COMPLETE, false);
                    break;
                case BUSINESS_CARD:
                    // Time of the last business-card note. A value of 0 or less means none, and
                    // such a card is not blocked.
                    long lastBusinessCard = account.getHelperSet().getLastNoteCreatedTime(NoteType.BUSINESS_CARD);
                    // Blocks the card when a business card was scanned within the last 30 days.
                    // For example, a scan 10 days ago blocks it, while one 45 days ago or none at
                    // all makes it NOT_SHOWN.
                    boolean hasScannedInLastMonth = lastBusinessCard > 0 &&
                            lastBusinessCard >= System.currentTimeMillis() - TimeUnit.DAYS.toMillis(30);
                    manager.setState(kind, hasScannedInLastMonth ? CardState.BLOCKED : CardState.NOT_SHOWN, false);
                    break;
                case SHARE_NOTEBOOK:
                    // Same rule as wantToShow for SHARE_NOTEBOOK; when it fails the card is blocked
                    // rather than completed, so it can come back if the counts change.
                    boolean validateCard = account.getAccountInfo().getNotebookCount() > 1
                            && account.getProviderCache().getSharedNotebookCount() < 3;
                    // BLOCKED is not final, unlike COMPLETE, so a later call can unblock the card
                    // when the counts change.
                    if (validateCard) {
                        manager.setState(kind, CardState.NOT_SHOWN, false);
                    } else {
                        manager.setState(kind, CardState.BLOCKED, false);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public CardActions.CardAction getCardActions(final Activity activity, final AbstractAccount account, final CardKind kind) {
        if (account == null) {
            return null;
        }
        switch (kind) {
            case SHARE_NOTEBOOK:
                return new CardActions.CardAction() {
                    @Override
                    public boolean performAction(final int index) {
                        // Debounce. For example, with an accepted tap at 1000 ms, a tap at 2500 ms
                        // is ignored and one at 4500 ms is accepted.
                        long clickCallTime = System.currentTimeMillis();
                        if (clickCallTime - mShareNotebookClicked < 3000) {
                            return false;
                        }
                        mShareNotebookClicked = clickCallTime;
                        // The card is marked complete before the background load starts, so it
                        // will not be offered again even if the share screen never opens.
                        MessageManager.getInstance().setState(kind, CardState.COMPLETE, false);
                        // the provider cache call should not be run on the UI thread
                        new AsyncTask<Void, Void, Intent>() {
                            @Override
                            protected Intent doInBackground(Void... params) {
    		        	    /* get most recent notebook that have one or more notes, except the default notebook */
                                Pair<String, String> data = getMostRecentNotebookWithNotes(activity, account.getAccountInfo());
                                // data.first is the notebook guid and data.second its title, as
                                // returned by getMostRecentNotebookWithNotes.
                                final Intent localInboxIntent = account.getProviderCache().getShareNotebookIntent(data.first, data.second);
                                // Marks the share intent with an extra so the receiving screen can
                                // tell it came from this card.
                                localInboxIntent.putExtra("fd_share_notebook", true);
                                ServiceLocator.accountManager().putAccountInIntent(localInboxIntent, account);
                                return localInboxIntent;
                            }

                            @Override
                            protected void onPostExecute(Intent intent) {
                                // onPostExecute runs on the main thread, so the activity is
                                // started there rather than in doInBackground.
                                activity.startActivity(intent);
                                // Resetting the timestamp lets the next tap through at once,
                                // without waiting out the 3000 ms window.
                                mShareNotebookClicked = 0;
                            }
                        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        // The tap returns before the background load finishes; the share screen
                        // opens later, from onPostExecute.
                        return false;
                    }

                    @Override
                    public String getActionLabel(int index) {
                        return activity.getString(R.string.card_share_action_0);
                    }

                    @Override
                    public int size() {
                        return 1;
                    }
                };
            case OFFLINE_NOTEBOOK_UPSELL_OFFLINE_VER:
                // This event is sent each time the action set is built for this kind, not when a
                // button is pressed.
                Tracker.trackEvent(Tracker.getUpsellCategory(), "saw_upsell", "ctxt_offline_card_isOffline");
                return new CardActions.CardAction() {

                    @Override
                    public String getActionLabel(int index) {
                        // Index 0 is the acknowledge label; index 1 and any other index get the
                        // remind-me label.
                        switch (index) {
                            case 0:
                                return activity.getString(R.string.got_it);
                            case 1:
                                return activity.getString(R.string.remind_me);
                        }
                        ;
                        return activity.getString(R.string.remind_me);
                    }

                    @Override
                    public int size() {
                        return 2;
                    }

                    @Override
                    public boolean performAction(int index) {
                        // Both buttons set the card to USER_DISMISSED. Index 1 also turns on the
                        // upsell notifications and shows a long toast. Other indexes change
                        // nothing and return true.
                        switch (index) {
                            case 0:
                                MessageManager.getInstance().setState(kind, CardState.USER_DISMISSED, false);
                                return true;
                            case 1:
                                Tracker.trackEvent(Tracker.getUpsellCategory(), "accepted_reminder", "ctxt_offline_card_isOffline");
                                // Turns on the upsell notifications from the producer, which stand
                                // in for this card as the later reminder.
                                OfflineNotebooksUpsellNotificationProducer.setWantToShowNotifications(true);
                                ToastUtils.showWithGravity(
                                        R.string.toast_we_will_remind_you_later,
                                        Toast.LENGTH_LONG,
                                        0);
                                MessageManager.getInstance().setState(kind, CardState.USER_DISMISSED, false);
                                return true;
                        }
                        ;
                        return true;
                    }
                };
            case OFFLINE_NOTEBOOK_UPSELL_REMINDER:
            case OFFLINE_NOTEBOOK_UPSELL:
                // The reminder kind shares these buttons but sends no "saw" or "accepted"
                // analytics.
                if (kind == CardKind.OFFLINE_NOTEBOOK_UPSELL) {
                    Tracker.trackEvent(Tracker.getUpsellCategory(), "saw_upsell", "rglr_offline_card_intro");
                }
                return new CardActions.CardAction() {
                    @Override
                    public boolean performAction(int index) {
                        switch (index) {
                            case 0:
                                // "Not now" only dismisses this card; the siblings are dismissed
                                // through the dismissed callback.
                                MessageManager.getInstance().setState(kind, CardState.USER_DISMISSED, false);
                                return true;
                            case 1:
                                if (kind == CardKind.OFFLINE_NOTEBOOK_UPSELL) {
                                    Tracker.trackEvent(Tracker.getUpsellCategory(), "accepted_upsell", "rglr_offline_card_intro");
                                }
                                // The tracking source defaults to the intro label and is replaced
                                // by the promotion code when one exists, so purchases can be tied
                                // to a discount.
                                String source = "rglr_offline_card_intro";
                                final String discountTrackingCode = PayWallDiscounts.getPromotionCode("paywall_discount_offline_notebook");
                                if (!TextUtils.isEmpty(discountTrackingCode)) {
                                    source = discountTrackingCode;
                                }
                                // Opens the tier carousel at the PLUS level with the offline
                                // feature highlighted, then dismisses the card so it does not stay
                                // after the upgrade screen opens.
                                Intent intent = TierCarouselActivity.createCarouselIntent(account, activity, true,
                                        ServiceLevel.PLUS, source);
                                TierCarouselActivity.addHighlightedFeatureToIntent(intent, "OFFLINE");
                                activity.startActivity(intent);
                                MessageManager.getInstance().setState(kind, CardState.USER_DISMISSED, false);
                                return true;
                        }
                        return true;
                    }

                    @Override
                    public String getActionLabel(int index) {
                        switch (index) {
                            case 0:
                                return activity.getString(R.string.card_not_now);
                            case 1:
                                final String upgrade = activity.getString(R.string.upgrade);
                                // When discount text is available, it replaces the plain upgrade
                                // label on the second button.
                                final String discountString = PayWallDiscounts.getDiscountText("paywall_discount_offline_notebook");
                                if (!TextUtils.isEmpty(discountString)) {
                                    return discountString;
                                }
                                return upgrade;
                        }
                        // Indexes beyond the two buttons have no label.
                        return null;
                    }

                    @Override
                    public int size() {
                        return 2;
                    }
                };
            case WIDGET:
                return new CardAction() {

                    @Override
                    public String getActionLabel(int index) {
                        return activity.getString(R.string.card_widget_action_0);
                    }

                    @Override
                    public int size() {
                        return 1;
                    }

                    @Override
                    public boolean performAction(int index) {
                        // Opens the widget intro screen for this account. The card state is not
                        // changed here; updateStatus completes it once the widget has been used.
                        Intent intent = new Intent();
                        intent.setClass(activity, WidgetFleActivity.class);
                        ServiceLocator.accountManager().putAccountInIntent(intent, account);
                        activity.startActivity(intent);
                        return false;
                    }
                };
            case CONTEXT_INTRO:
            case CONTEXT_INTRO_JP:
                return new CardAction() {

                    @Override
                    public String getActionLabel(int index) {
                        switch (index) {
                            case 0:
                                return activity.getString(R.string.card_context_action_0);
                            case 1:
                                return activity.getString(R.string.card_context_action_1);
                        }
                        return activity.getString(R.string.card_context_action_0);
                    }

                    @Override
                    public boolean performAction(int index) {
                        switch (index) {
                            case 0:
                                // Index 0 opens a help page in a browser view, and the URL is
                                // chosen by the account's isYxbjAccount flag. The card stays in
                                // place; index 1 dismisses it.
                                Intent intent = androidx.appcompat.view.menu.a_2.intentFor("android.intent.action.VIEW");
                                ContextManager contextManager = ContextManager.getInstance();
                                Objects.requireNonNull(contextManager);
                                intent.setData(Uri.parse(account.getAccountInfo().isYxbjAccount()
                                        ? "https://cn.notes-app.example/context/faq/?utm_source=notes_app&utm_medium=android"
                                        : "https://www.notes-app.example/context-redirect?utm_source=notes_app&utm_medium=android"));
                                ServiceLocator.accountManager().putAccountInIntent(intent, account);
                                activity.startActivity(intent);
                                return false;
                            case 1:
                                MessageManager.getInstance().setState(kind, CardState.USER_DISMISSED, false);
                                return true;
                        }
                        return true;
                    }

                    @Override
                    public int size() {
                        return 2;
                    }
                };
            case BUSINESS_CARD:
                return new CardAction() {

                    @Override
                    public String getActionLabel(int index) {
                        return activity.getString(R.string.card_business_card_action_0);
                    }

                    @Override
                    public int size() {
                        return 1;
                    }

                    @Override
                    public boolean performAction(int index) {
                        // Builds a camera intent that always starts a new note and asks for
                        // location permission according to the stored preference.
                        Intent intent = new MagicIntent.Builder()
                                .setAskForLocationPermission(Pref.ASK_LOCATION_PERMISSION.value().booleanValue())
                                .setForceStartNewNoteIntent(true)
                                .build()
                                .createIntent(activity);
                        // The card is completed before the camera starts, so it will not come back
                        // through updateStatus.
                        MessageManager.getInstance().setState(kind, CardState.COMPLETE, false);
                        ServiceLocator.accountManager().putAccountInIntent(intent, account);
                        activity.startActivity(intent);
                        return false;
                    }
                };
            case PIN_LOCK_FINGERPRINT:
                return new CardAction() {
                    @Override
                    public boolean performAction(int index) {
                        // Opens the preference screen directly on the security fragment through
                        // the standard PreferenceActivity extra. The card state is left unchanged.
                        Intent intent = new Intent(activity, EvernotePreferenceActivity.class);
                        intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, SecurityPreferenceFragment.class.getName());
                        activity.startActivity(intent);
                        return false;
                    }

                    @Override
                    public String getActionLabel(int i) {
                        return activity.getString(R.string.connect);
                    }

                    @Override
                    public int size() {
                        return 1;
                    }
                };
            case EMAIL_TO_EVERNOTE:
                return new CardAction() {

                    @Override
                    public String getActionLabel(int i) {
                        return activity.getString(R.string.card_email_action_0);
                    }

                    @Override
                    public boolean performAction(int i) {
                        // The account's incoming email address is placed in a new-contact form,
                        // with a display name that depends on whether the account is a China
                        // account.
                        final String contactEmail = account.getAccountInfo().getIncomingEmailAddress();
                        Intent contactIntent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
                        contactIntent.putExtra(ContactsContract.Intents.Insert.NAME, ConfigUtil.isChinaAccount(account) ? "示例应用" : "Example App");
                        contactIntent.putExtra(ContactsContract.Intents.Insert.EMAIL, contactEmail);
                        ServiceLocator.accountManager().putAccountInIntent(contactIntent, account);
                        // A negative request code means Android delivers no result, so this acts
                        // like a plain startActivity.
                        activity.startActivityForResult(contactIntent, -1);
                        // The card is completed as soon as the contact form opens, whether or not
                        // the contact is saved.
                        MessageManager.getInstance().setState(kind, CardState.COMPLETE, false);
                        return false;
                    }

                    @Override
                    public int size() {
                        return 1;
                    }
                };
        }
        // Other kinds, including QUICK_NOTE_NOTIFICATION_CARD and TUTORIAL_PIN_LOCK, get no action
        // buttons.
        return null;
    }

    @Override
    public int getIcon(Context context, AbstractAccount account, CardKind kind) {
        // No icon resource is supplied for any kind.
        return 0;
    }

    @Override
    public String getTitle(Context context, AbstractAccount account, CardKind kind) {
        // Returns null for every kind, as do the body, highlightable-text and custom-card methods
        // below.
        return null;
    }

    @Override
    public String getBody(Context context, AbstractAccount account, CardKind kind) {
        return null;
    }

    @Override
    public String getHighlightableBodyText(Context activity, AbstractAccount account, CardKind kind) {
        return null;
    }

    @Override
    public CardActions getCustomCard(Activity activity, AbstractAccount account, CardKind kind) throws Exception {
        // No custom card layout is built for any kind, so none of these defaults ever throws.
        return null;
    }

}
