/*
 * Shows the account's notebooks in a view pager of NotebookListPageFragment pages and adds two
 * selection modes on top: mode 1 picks notebooks to keep offline, mode 2 picks reminder
 * subscriptions. Choices collect in guid-keyed Bundles that come in selected/unselected pairs,
 * with running counts that feed the action-mode title; exitSelectionMode hands those Bundles to
 * background runnables and resets everything. Dialogs are requested by integer id and built in
 * buildDialog, onCreateDialog and onPrepareDialog, while stack rename, stack save and notebook
 * linking run on AsyncTasks that report back through those dialogs or toasts. Sync broadcasts
 * arriving in onFragmentIntent refresh the pages, or set pendingRefresh for onResume when the
 * fragment is not showing. onCreateView must set viewPager before init or setPendingIntent can
 * attach a pager adapter, and onSaveInstanceState writes the short keys (s3 to s27) that onCreate
 * reads back.
 */
package com.evernote.ui.notebook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralsFormatterType;
import com.evernote.asynctask.AsyncCallback;
import com.evernote.asynctask.EmailDigestTask;
import com.evernote.asynctask.GenericAsyncTask;
import com.evernote.client.AbstractAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.EvernoteService;
import com.evernote.client.LinkInfo;
import com.evernote.client.NoteStoreClient;
import com.evernote.client.SyncEvent;
import com.evernote.client.SyncService;
import com.evernote.client.gtm.Experiment;
import com.evernote.client.gtm.tests.BaseTest;
import com.evernote.client.tracker.Tracker;
import com.evernote.help.HelpChecklistManager;
import com.evernote.help.RectSpotlightView;
import com.evernote.help.TutorialDialog;
import com.evernote.provider.NotebookProvider;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.thrift.transport.TTransportException;
import com.evernote.ui.CustomViewPager;
import com.evernote.ui.DefaultBusinessNotebookActivity;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.EvernotePageFragment;
import com.evernote.ui.EvernotePreferenceActivity;
import com.evernote.ui.NotebookFragmentBinder;
import com.evernote.ui.SearchBarController;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.helper.ScreenUtils;
import com.evernote.ui.skittles.NoteButtonType;
import com.evernote.ui.skittles.SkittleController;
import com.evernote.ui.skittles.SkittleManager;
import com.evernote.ui.skittles.SkittleUtils;
import com.evernote.ui.widget.CustomSwipeRefreshLayout;
import com.evernote.util.ConnectionHelper;
import com.evernote.util.AppConfig;
import com.evernote.util.DialogUtils;
import com.evernote.util.Features;
import com.evernote.util.HandlerUtils;
import com.evernote.util.ImageLoader;
import com.evernote.util.KeyboardUtils;
import com.evernote.util.NotebookLookup;
import com.evernote.util.ServiceLocator;
import com.evernote.util.SystemServices;
import com.evernote.util.TabletUtils;
import com.evernote.util.ToastUtils;
import com.evernote.util.TransitionUtils;
import com.obnevio.eldaren.R;
import com.obnevio.notebook.activity.NotebookActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

import broadcast.Broadcaster;
import component.ComponentRegistry;
import tiers.ErrorDetail;
import tiers.NotFoundException;
import tiers.UserException;
import reporting.ErrorReporter;
import logging.TaggedLogger;
import sync.NotifyMode;
import tiers.FallbackPayload;
import ui.transition.FragmentTransitions;

/**
 * Serves as the listener for connection changes, help checklist steps and list scrolling, where
 * onScroll moves the refresh indicator. It also gives FragmentTransitions index 0.
 */
public class NotebookFragment extends EvernoteFragment implements ConnectionHelper.ConnectionListener, HelpChecklistManager.HelpListener, AbsListView.OnScrollListener, FragmentTransitions.IndexSource {
    /**
     * Zero is the selectionMode for "no selection" and the value both selection counts are reset
     * to. startSelectionMode also receives it as the upsell request code for reminder mode.
     */
    public static final int UNSET_VALUE = 0;
    protected static final TaggedLogger LOGGER = TaggedLogger.forName("NotebookFragment");
    protected MenuItem deselectAllItem;
    private ImageView searchCancelButton;
    protected MenuItem offlineSortOnItem;
    protected MenuItem offlineSortOffItem;
    private Context appContext;
    private MenuItem multiSelectItem;
    private SkittleManager skittlesHost;
    /**
     * Set by every startSelectionMode call, even one that returns early for the upsell.
     * getMenuResId uses it to pick the offline or the reminder action menu, and exitSelectionMode
     * clears it.
     */
    private boolean offlineSelection;
    private String customTitle;
    private boolean inlineTitle;
    /**
     * Sort code read in onCreateView from the nb_pref preference NB_SORT_BY, default 1.
     * setSortOrder changes and saves it. Values 1, 2 and 3 are the three rows of sort dialog 77.
     */
    protected int sortBy;
    /**
     * Sort used during offline selection. It is 5 after offline_sort_on is chosen and a copy of
     * sortBy after offline_sort_off. refreshPages writes it to nb_pref on every call, and
     * onCreateView reads it back with sortBy as the default.
     */
    protected int offlineSortBy;
    private boolean subscriptionsLoaded;
    protected ProgressDialog progressDialog;
    /**
     * Set by onSyncVisibilityChanged and saved under s24. While it is false, getActiveNotebook
     * returns null and neither updateActiveNotebook nor scrollToNotebook touches the pages.
     */
    private boolean listingEnabled = false;
    /**
     * True after needsBusinessDefaultNotebook has launched the default business notebook activity.
     * It stops a second launch until startNewNote clears it, and it is saved under s25.
     */
    private boolean businessSetupPending;
    protected boolean autoRefreshEnabled = true;
    private boolean noMatchFound = false;
    PluralFormatter pluralsFormatter;
    BaseTest<?> offlineUpsellTest;
    Experiment offlineUpsellExperiment;
    /** The tutorial steps this screen shows, by type; a completed step is taken out. */
    private final java.util.Map<HelpChecklistManager.TutorialStepType, HelpChecklistManager.TutorialStep> tutorialSteps = new java.util.HashMap<>();
    protected CustomViewPager viewPager;
    protected NotebookPagerAdapter pagerAdapter;
    protected SkittleController skittlesBar;
    private NotebookController dialogHelper;
    private Toolbar toolbar3;
    /**
     * 0 means no selection, 1 offline notebook selection and 2 reminder subscription selection, as
     * startSelectionMode sets it. It is saved under s9 and re-entered in onActivityCreated after
     * recreation.
     */
    public int selectionMode = 0;
    /**
     * While true, startSelectionMode skips the page reload and OfflineToggleTask and only
     * refreshes the toolbar. Both exit stages clear it, and it is saved under s16 only when true.
     */
    protected boolean syncPending2;
    /**
     * Name of a stack that saveStack found already exists. Merge dialog 80 sends it as new_stack
     * when the user confirms.
     */
    protected String mergeTargetStack;
    /**
     * Notebook that the stack, sync preference, unlink and email digest dialogs act on. It is
     * saved under s3, and several dialogs return null while it is null.
     */
    protected NotebookDataSource.NotebookInfo selectedNotebook;
    /**
     * Link info shown in join dialog 90. The dialog is not built while this is null.
     */
    protected LinkInfo pendingLinkedNotebook = null;
    protected String inviterName;
    /**
     * Text for error dialog 92. onCreateDialog returns null for 92 while this is empty, and
     * onPrepareDialog copies it into the message view each time 92 is shown.
     */
    protected String errorMessage = "";
    protected boolean sharingEnabled = false;
    /**
     * Offline choices live in guid-keyed Bundle pairs. offlineSelectedNotebooks and
     * offlineUnselectedNotebooks hold personal notebooks, offlineSelectedLinked and
     * offlineUnselectedLinked hold linked ones, and each maps a guid to a boolean that is carried
     * along unchanged. A guid moves between the two Bundles of a pair. The two *Changes Bundles
     * record every guid toggled during the selection. exitSelectionMode hands all of them to
     * FlushOfflineRunnable and replaces them with empty Bundles.
     */
    protected Bundle offlineSelectedLinked = new Bundle();
    /**
     * Number of notebooks now chosen for offline, shown in the action-mode title. It moves up or
     * down by one each time a guid moves between a selected and an unselected Bundle.
     */
    protected int offlineNotebookCount;
    protected Bundle offlineSelectedNotebooks = new Bundle();
    protected Bundle offlineNotebookChanges = new Bundle();
    protected Bundle offlineUnselectedLinked = new Bundle();
    protected Bundle pendingExtras = new Bundle();
    protected Bundle offlineLinkedChanges = new Bundle();
    protected Bundle offlineUnselectedNotebooks = new Bundle();
    /**
     * Maps a guid to a timestamp. getLastTimestamp reads it, and exitSelectionMode clears it, both
     * while holding this Bundle's own monitor.
     */
    protected Bundle lastTimestamps = new Bundle();
    protected int reminderSubscriptionCount;
    /**
     * Maps a guid to the NotifyMode value of a subscription that is turned on.
     * reminderUnselectedSubscriptions holds guids that are turned off. selectSubscription,
     * deselectSubscription and toggleAllSelection move guids between the two.
     */
    protected Bundle reminderSelectedSubscriptions = new Bundle();
    protected Bundle reminderUnselectedSubscriptions = new Bundle();
    protected boolean emailDigestEnabled;
    protected EmailDigestAsyncTask emailDigestTask;
    /**
     * Set when a refresh broadcast arrives while the fragment is not showing. onResume clears it
     * and refreshes. It is saved under s21.
     */
    protected boolean pendingRefresh = false;
    /**
     * Intent of a notebook link in progress. It is saved under s5 so that onCreate can restart
     * LinkNotebookTask on its data URI after recreation. Error dialog 92 and a cancelled join
     * dialog set it to null.
     */
    protected Intent pendingIntent3 = null;
    /**
     * Progress dialog 89 is built only while this is true. setPendingIntent sets it when a link
     * intent arrives.
     */
    protected boolean linkingFromIntent = false;
    /**
     * Request code for the offline upsell. It is saved under s27 and passed again when
     * onActivityCreated restores offline mode.
     */
    protected int upsellRequestCode = 101;
    protected NotebookDataSource.NotebookInfo activeNotebook = null;
    /**
     * Holds a notebook named in dialog 81 until onFragmentIntent learns its guid from a
     * NOTEBOOK_LOCAL_UPDATED broadcast, so that PendingNotebook can open it.
     */
    protected PendingNotebook pendingNotebook = new PendingNotebook();
    protected Menu actionMenu;
    protected MenuItem selectAllItem;
    private EditText searchEditText;
    /**
     * Bound to the thread that constructs the fragment. It runs refreshPages' reloads, the delayed
     * refresh in onFragmentIntent, and the offline selection that setPendingIntent posts.
     */
    public Handler handler = new Handler();
    /**
     * Reminder subscription guids. loadStoredSubscriptions fills it once from account info, and
     * onDestroy writes it back as one joined string.
     */
    protected HashSet<String> subscriptionKeys = new HashSet<>();
    protected boolean inActionMode = false;
    /**
     * Only updateSkittlesVisibility installs this listener, and only when isBackAllowed is true.
     * Each skittle tap starts a new note of the tapped button's type.
     */
    private SkittleController.Listener skittlesListener = new SkittleController.SimpleListener() {
        @Override
        public void onItemClicked(@NonNull View view, @NonNull NoteButtonType type) {
            NotebookFragment.this.startNewNote(NotebookFragment.this.mActivity, view, true, type);
        }
    };
    /**
     * Registered on account info in onStart and removed in onStop. Note, notebook and
     * linked-notebook count keys refresh the first page. reminder_email_digests re-reads
     * emailDigestEnabled and reloads the list while reminder mode 2 is on. The four sync status
     * keys lead to no change in this fragment.
     */
    SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
            // Account preferences can change after the fragment has left its activity, so nothing
            // is done then.
            if (!NotebookFragment.this.isAttachedToActivity()) {
                return;
            }
            preferences.getInt("SYNC_STATUSE", 2);
            if (!"SYNC_STATUS_PROGRESS".equals(key) && !"SYNC_STATUS_MSG".equals(key) && !"SYNC_STATUSE".equals(key)
                    && !"SYNC_STATUS_NOTEBOOK".equals(key)) {
                if (!"NUMBER_OF_NOTES".equals(key) && !"NUMBER_OF_LINKED_NOTEBOOKS".equals(key)
                        && !"NUMBER_OF_NOTEBOOKS".equals(key)) {
                    // The digest key is the only other key acted on; any key not named in these
                    // checks is ignored.
                    if ("reminder_email_digests".equals(key)) {
                        NotebookFragment fragment = NotebookFragment.this;
                        if (fragment.mActivity != null) {
                            fragment.emailDigestEnabled = fragment.getAccount().getAccountInfo().isEnabled();
                            // The list is reloaded only in reminder mode 2, the mode in which the
                            // digest state is on screen.
                            if (fragment.selectionMode == 2) {
                                fragment.updateCurrentPage();
                            }
                        }
                    }
                } else {
                    NotebookFragment.this.refreshFragments2();
                }
            } else {
                preferences.getString("SYNC_STATUS_MSG", "");
                TextUtils.isEmpty(preferences.getString("SYNC_STATUS_NOTEBOOK", null));
            }
        }
    };
    private TextView headerText = null;

    /**
     * Keyboard events are requested only on tablets, where onSoftKeyboardStateChanged hides and
     * shows the skittle bar.
     */
    public NotebookFragment() {
        this.mInterestedInKeyboardEvents = TabletUtils.isTablet();
    }

    /**
     * Posts one reload of every page to handler, so the reloads run after the current message.
     * Each page gets offlineSortBy only when enabled is true and mode 1 is on, and sortBy
     * otherwise. The offline argument becomes the page's action_mode_results_required flag.
     * Example: exitSelectionMode passes enabled false and offline true, so every page goes back to
     * sortBy even when offlineSortBy is 5. The callback goes to each page's reloadList.
     */
    private void refreshPages(final boolean enabled, final boolean offline, final AsyncCallback<Boolean> callback) {
        this.handler.post((Runnable) (new Runnable() {
            public void run() {
                int n = NotebookFragment.this.pagerAdapter.getCount();

                for (int i = 0; i < n; ++i) {
                    NotebookListPageFragment page = NotebookFragment.this.pagerAdapter.getPageFragment(i);
                    if (page != null) {
                        page.action_mode_results_required = offline;
                        page.setSortBy(enabled ? (NotebookFragment.this.selectionMode == 1 ? NotebookFragment.this.offlineSortBy : NotebookFragment.this.sortBy) : NotebookFragment.this.sortBy);
                        page.reloadList(callback);
                    }
                }

            }
        }));
        // The write happens at once, before the posted reloads run, so the offline sort in force
        // is kept for the next onCreateView.
        this.appContext.getSharedPreferences("nb_pref", 0).edit().putInt("PREF_OFFLINE_NOTEBOOK_ACTION_MODE_SORT_BY", this.offlineSortBy).apply();
    }

    /**
     * Sends one notebook-downloaded event for each non-null guid. A list of three guids with one
     * null sends two events. A null fragment throws before anything is sent.
     */
    static void trackOfflineNotebookSet(NotebookFragment fragment, List<String> guids) {
        Objects.requireNonNull(fragment);
        Iterator it = guids.iterator();
        while (it.hasNext()) {
            String guid = (String) it.next();
            if (guid != null) {
                ServiceLocator.tracker().track("notebook-downloaded", "note-downloaded_type", "offline_notebook_set");
            }
        }
    }

    /**
     * Builds the stack-name dialog: id 82 when saving, a new stack for selectedNotebook, or id 79
     * when renaming, prefilled with the notebook's stack. In rename mode it returns null when no
     * notebook is selected. Enter and OK both submit. Enter also removes the dialog by id, while
     * OK only dismisses it and leaves the removal to saveNotebookStack or saveStack after their
     * checks.
     */
    private Dialog buildStackDialog(final boolean saving) {
        android.app.AlertDialog.Builder dialogBld = new android.app.AlertDialog.Builder(this.mActivity);
        View dialogView = this.mActivity.getLayoutInflater().inflate(R.layout.new_stack_dialog, (ViewGroup) null);
        dialogBld.setView(dialogView);
        final EditText input = (EditText) dialogView.findViewById(R.id.edit_stack);
        if (saving) {
            dialogBld.setTitle(R.string.new_stack_title);
            input.setHint(R.string.new_stack);
        } else {
            if (this.selectedNotebook == null) {
                return null;
            }

            dialogBld.setTitle(R.string.rename_stack_title);
            input.setHint(R.string.rename_stack);
            input.setText(this.selectedNotebook.stack);
        }

        dialogBld.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        // Typing is capped at 100 characters, the same limit that saveNotebookStack and
        // renameStack check.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
        input.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent keyEvent) {
                // Only the key-down of Enter submits, so the matching key-up does not submit a
                // second time. Other keys go on to the field.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_ENTER == keyCode) {
                    if (saving) {
                        NotebookFragment.this.saveNotebookStack(NotebookFragment.this.selectedNotebook, ((ErrorReporter) null).getText(input));
                        NotebookFragment.this.betterRemoveDialog(82);
                    } else {
                        NotebookDataSource.NotebookInfo item = NotebookFragment.this.selectedNotebook;
                        // On Enter, the rename runs only for a stacked notebook, but the dialog is
                        // removed in both cases.
                        if (item.stacked) {
                            NotebookFragment.this.renameStack(item, ((ErrorReporter) null).getText(input));
                        }

                        NotebookFragment.this.betterRemoveDialog(79);
                    }

                    return true;
                } else {
                    return false;
                }
            }
        });
        dialogBld.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                // Cancel removes the dialog under the id it was shown with, 82 when saving and 79
                // when renaming.
                NotebookFragment.this.betterRemoveDialog(saving ? 82 : 79);
            }
        });
        dialogBld.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (saving) {
                    NotebookFragment.this.saveNotebookStack(NotebookFragment.this.selectedNotebook, ((ErrorReporter) null).getText(input));
                } else {
                    NotebookFragment.this.renameStack(NotebookFragment.this.selectedNotebook, ((ErrorReporter) null).getText(input));
                }

                dialog.dismiss();
            }
        });

        // The keyboard is shown for the field after a 200 ms delay. Any exception from this is
        // ignored, and the dialog is still returned.
        try {
            ScreenUtils.showKeyboardDelayed(input, 200);
        } catch (Exception e) {
        }

        return dialogBld.create();
    }

    /**
     * Selects or deselects everything in the current mode by moving every guid from one Bundle of
     * a pair to the other, removing each key through its key-set iterator. In reminder mode,
     * selecting gives each guid NOTIFICATION and deselecting gives NONE. In offline mode each
     * moved guid is also written to the matching *Changes Bundle. Each moved guid changes its
     * count by one. Example: three unselected personal and two unselected linked notebooks with
     * offlineNotebookCount 1 end at 6.
     */
    private void toggleAllSelection(boolean select) {
        Iterator i$;
        String guid;
        boolean linked;
        if (select) {
            if (this.selectionMode == 2) {
                i$ = this.reminderUnselectedSubscriptions.keySet().iterator();

                while (i$.hasNext()) {
                    guid = (String) i$.next();
                    this.reminderSelectedSubscriptions.putInt(guid, NotifyMode.NOTIFICATION.getValue());
                    ++this.reminderSubscriptionCount;
                    i$.remove();
                }
            } else {
                Tracker.trackEvent("notebook", "set_offline", "switch_all_to_offline", null);
                Iterator it = this.offlineUnselectedNotebooks.keySet().iterator();

                while (it.hasNext()) {
                    guid = (String) it.next();
                    linked = this.offlineUnselectedNotebooks.getBoolean(guid);
                    this.offlineSelectedNotebooks.putBoolean(guid, linked);
                    this.offlineNotebookChanges.putBoolean(guid, linked);
                    ++this.offlineNotebookCount;
                    it.remove();
                }

                it = this.offlineUnselectedLinked.keySet().iterator();

                while (it.hasNext()) {
                    guid = (String) it.next();
                    linked = this.offlineUnselectedLinked.getBoolean(guid);
                    this.offlineSelectedLinked.putBoolean(guid, linked);
                    this.offlineLinkedChanges.putBoolean(guid, linked);
                    ++this.offlineNotebookCount;
                    it.remove();
                }
            }
        } else if (this.selectionMode == 2) {
            i$ = this.reminderSelectedSubscriptions.keySet().iterator();

            while (i$.hasNext()) {
                guid = (String) i$.next();
                this.reminderUnselectedSubscriptions.putInt(guid, NotifyMode.NONE.getValue());
                i$.remove();
                --this.reminderSubscriptionCount;
            }
        } else {
            i$ = this.offlineSelectedNotebooks.keySet().iterator();

            while (i$.hasNext()) {
                guid = (String) i$.next();
                linked = this.offlineSelectedNotebooks.getBoolean(guid);
                this.offlineUnselectedNotebooks.putBoolean(guid, linked);
                this.offlineNotebookChanges.putBoolean(guid, linked);
                i$.remove();
                --this.offlineNotebookCount;
            }

            i$ = this.offlineSelectedLinked.keySet().iterator();

            while (i$.hasNext()) {
                guid = (String) i$.next();
                linked = this.offlineSelectedLinked.getBoolean(guid);
                this.offlineUnselectedLinked.putBoolean(guid, linked);
                this.offlineLinkedChanges.putBoolean(guid, linked);
                i$.remove();
                --this.offlineNotebookCount;
            }
        }

        // The title, the first page and the toolbar are refreshed after all moves, so the new
        // count and the select/deselect states show together.
        this.mActivity.setActionModeTitle(this.getTitleText());
        this.updateCurrentPage();
        this.refreshToolbar();
    }

    @Override
    public boolean isActionModeActive() {
        // Any nonzero selectionMode counts as action mode. It turns true when startSelectionMode
        // sets the mode and false when exitSelectionMode resets it to UNSET_VALUE.
        return this.selectionMode != 0;
    }

    public EditText getSearchEditText() {
        return this.searchEditText;
    }

    @Override
    public boolean isBackAllowed() {
        // Returns the account's isInvalid flag. This class uses it to pick the business tab in
        // init, the business skittle listener, the stackExists argument, the retry scope of
        // PendingNotebook and the business-only check for select all.
        return this.getAccount().isInvalid();
    }

    public ImageView getSearchCancelButton() {
        return this.searchCancelButton;
    }

    public NotebookDataSource.NotebookInfo getActiveNotebook() {
        // Null while listing is disabled, even if activeNotebook is set.
        return this.listingEnabled ? this.activeNotebook : null;
    }

    /**
     * Reads while holding the Bundle's own monitor, the same lock exitSelectionMode holds while
     * clearing it. Returns -1 for a guid with no entry.
     */
    long getLastTimestamp(String guid) {
        synchronized (this.lastTimestamps) {
            return this.lastTimestamps.getLong(guid, -1L);
        }
    }

    @Override
    public void setRefreshEnabled(boolean enabled) {
        super.setRefreshEnabled(enabled);
        if (this.skittlesBar != null) {
            SkittleController skittle = this.skittlesHost.getSkittleController(this);
            if (skittle == this.skittlesBar) {
                this.skittlesBar.setVisibility(enabled ? 8 : 0);
            }
        }

    }

    /**
     * Tri-state lookup in the pair for the notebook's kind. It returns TRUE if the guid is in the
     * selected Bundle, FALSE if it is in the unselected one, and null if neither holds it.
     */
    Boolean getNotebookChoice(String guid, boolean linked) {
        if (linked) {
            if (this.offlineSelectedLinked.containsKey(guid)) {
                return Boolean.TRUE;
            }
            if (this.offlineUnselectedLinked.containsKey(guid)) {
                return Boolean.FALSE;
            }
        } else {
            if (this.offlineSelectedNotebooks.containsKey(guid)) {
                return Boolean.TRUE;
            }
            if (this.offlineUnselectedNotebooks.containsKey(guid)) {
                return Boolean.FALSE;
            }
        }
        return null;
    }

    /**
     * A selected guid returns its stored value decoded by NotifyMode.Companion.fromValue. An
     * unselected guid returns NONE, and a guid in neither Bundle returns null.
     */
    @Nullable
    NotifyMode getSubscriptionState(String guid) {
        if (this.reminderSelectedSubscriptions.containsKey(guid)) {
            return NotifyMode.Companion.fromValue(this.reminderSelectedSubscriptions.getInt(guid));
        } else {
            return this.reminderUnselectedSubscriptions.containsKey(guid) ? NotifyMode.NONE : null;
        }
    }

    /**
     * A clone is passed, and updateActiveNotebook stores a further clone of it, so later changes
     * to item do not reach activeNotebook.
     */
    public void selectNotebook(NotebookDataSource.NotebookInfo item) {
        this.updateActiveNotebook(item.clone());
    }

    @Override
    public boolean onKeyPressed(int keyCode, KeyEvent event) {
        // The skittle bar gets the key first. Otherwise Back (key code 4) leaves an open search on
        // page 0. Any other key, or Back with no search to leave, returns false so the caller
        // handles it.
        if (this.skittlesBar != null && this.skittlesBar.onKeyDown(keyCode, event)) {
            return true;
        } else {
            if (this.pagerAdapter != null) {
                NotebookListPageFragment current = this.pagerAdapter.getPageFragment(0);
                if (current != null && keyCode == 4) {
                    SearchBarController controller = current.searchController;
                    boolean consumed = controller != null && controller.tryExitSearch();
                    if (consumed) {
                        return true;
                    }
                }
            }

            return false;
        }
    }

    /**
     * When a business setup is pending, the flag is cleared and needsBusinessDefaultNotebook runs
     * again. If that launches the default business notebook activity, no note is created this
     * time. A null activity does nothing.
     */
    public void startNewNote(Activity activity, View view, boolean isSkittle, @NonNull NoteButtonType type) {
        LOGGER.infoWithThrowable("handleNewNoteClick() - " + type, (Throwable) null);
        if (activity != null) {
            if (this.businessSetupPending) {
                Tracker.trackEvent("internal_android_click", "NotebookFragment", "addBusinessNoteDefaultNoteSetup", 0L);
                this.businessSetupPending = false;
                if (this.needsBusinessDefaultNotebook()) {
                    return;
                }
            }

            // The note intent comes from SkittleUtils with the skittle flag and isBackAllowed. The
            // account is added to it, and the transition launch is skipped when
            // createNewNoteIntent returns null.
            Intent intent = new Intent();
            intent = SkittleUtils.createNewNoteIntent(this.mActivity, intent, type, isSkittle, this.isBackAllowed());
            ServiceLocator.accountManager().putAccountInIntent(intent, this.getAccount());
            if (intent != null) {
                TransitionUtils.launch(activity, intent, view);
            }

        }
    }

    public boolean isListingEnabled() {
        return this.listingEnabled;
    }

    @Override
    @SuppressLint({"AlwaysShowAction"})
    public void onPrepareMenu(Menu menu) {
        if (menu != null) {
            if (TabletUtils.isTablet()) {
                MenuItem search = menu.findItem(R.id.search);
                if (search != null) {
                    search.setVisible(this.mActivity.getFocusedEvernoteFragment() == this);
                }
            }

            boolean fixed = false;
            NotebookListPageFragment fragment;
            if (this.viewPager != null && this.pagerAdapter != null && this.pagerAdapter.getCount() > 0) {
                fragment = this.pagerAdapter.getPageFragment(0);
                if (fragment != null && fragment.pageType == 3) {
                    fixed = true;
                }
            }

            this.multiSelectItem = menu.findItem(R.id.nb_multiselect);
            if (this.multiSelectItem != null) {
                this.multiSelectItem.setVisible(!fixed);
                this.multiSelectItem.setEnabled(this.selectionMode != 1);
            }

            MenuItem reminders = menu.findItem(R.id.nb_reminder_notifications);
            if (reminders != null) {
                reminders.setVisible(!fixed);
            }

            if (fixed) {
                return;
            }

            int count = 0;
            if (this.pagerAdapter != null && this.viewPager != null) {
                int n = this.pagerAdapter.getCount();

                for (int i = 0; i < n; ++i) {
                    NotebookListPageFragment currentFragment = this.pagerAdapter.getPageFragment(i);
                    if (currentFragment != null && currentFragment.counts != null) {
                        count += currentFragment.counts.businessCount + currentFragment.counts.personalCount;
                    }
                }
            }

            // Example: two pages counting 0+0 and 0+0 hide reminders, while 2 business on one page
            // shows them.
            boolean empty = count <= 0;
            if (reminders != null) {
                reminders.setVisible(!empty);
            }

            for (int i = 0; i < menu.size(); ++i) {
                MenuItem item = menu.getItem(i);
                switch (item.getItemId()) {
                    case R.id.offline_sort_off:
                        // offline_sort_off shows while the offline sort 5 is in force and
                        // offline_sort_on shows otherwise. Both stay hidden outside mode 1.
                        item.setVisible(this.selectionMode == 1 && this.offlineSortBy == 5);
                        break;
                    case R.id.offline_sort_on:
                        item.setVisible(this.selectionMode == 1 && this.offlineSortBy != 5);
                        break;
                    default:
                        break;
                }
            }

        }
    }

    /** Stores (or replaces) the account's row of linked notebook nb, synced in syncMode. */
    static void storeLinkedNotebook(AbstractAccount account, FallbackPayload nb, NotifyMode syncMode) {
        ContentValues values = new ContentValues();
        values.put("guid", nb.getGuid());
        values.put("usn", nb.getUpdateSequenceNum());
        values.put("share_name", nb.getShareName());
        values.put("user_name", nb.getUsername());
        values.put("shard_id", nb.getShardId());
        values.put("share_key", nb.getSharedNotebookGlobalId());
        values.put("uri", nb.getUri());
        // A new row is marked not uploaded (0). sync_mode takes the caller's NotifyMode value.
        values.put("uploaded", 0);
        values.put("sync_mode", syncMode.getValue());
        values.put("notebook_guid", nb.getNotebookGuid());
        values.put("notestore_url", nb.getNoteStoreUrl());
        values.put("web_prefix_url", nb.getWebApiUrlPrefix());
        values.put("stack", nb.getStack());
        values.put("business_id", nb.getBusinessId());
        try {
            // With CONFLICT_REPLACE, a row that clashes with an existing one on a unique
            // constraint replaces it instead of failing the insert.
            account.getDatabase().getWritableDatabase().insertWithOnConflict("remote_notebooks", null, values,
                    android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE);
        } catch (java.io.IOException e) {
            // An IOException from opening the database is logged and not rethrown, so the caller
            // goes on to its sync request.
            LOGGER.errorWithThrowable("linked notebook " + nb.getGuid() + " not stored", e);
        }
    }

    @SuppressLint("StaticFieldLeak")
    protected void linkSharedNotebook(LinkInfo linkInfo, final NotifyMode direction) {
        if (linkInfo == null) {
            this.errorMessage = this.mActivity.getString(R.string.linking_notebook_error);
            this.showDialogIfAllowed(92);
        } else {
            (new AsyncTask<LinkInfo, Void, FallbackPayload>() {
                protected void onPreExecute() {
                    super.onPreExecute();
                    // No progress dialog is shown once the fragment has exited.
                    // showDialogIfAllowed still checks the lifecycle state.
                    if (!NotebookFragment.this.mbIsExited) {
                        NotebookFragment.this.showDialogIfAllowed(91);
                    }

                }

                protected FallbackPayload doInBackground(LinkInfo... params) {
                    // A missing parameter, link info or share returns null, which onPostExecute
                    // reports as a linking error.
                    if (params != null && params.length >= 1) {
                        LinkInfo info = params[0];
                        if (info == null) {
                            return null;
                        } else {
                            FallbackPayload sa = info.sharedNotebook;
                            if (sa == null) {
                                return null;
                            } else {
                                try {
                                    NoteStoreClient store = EvernoteService.getSession(NotebookFragment.this.mActivity, NotebookFragment.this.getAccount().getAccountInfo());
                                    sa = store.linkSharedNotebook(sa);
                                    if (sa != null) {
                                        // A share from the account's own business is synced as a
                                        // business notebook, using the linked notebook from the
                                        // link info. Any other share is synced as a linked
                                        // notebook in the requested direction.
                                        // The notebook is stored here; the sync requested below fills in its notes.
                                        if (sa.getBusinessId() == NotebookFragment.this.getAccount().getAccountInfo().getBusinessId()) {
                                            storeLinkedNotebook(NotebookFragment.this.getAccount(), info.linkedNotebook, direction);
                                        } else {
                                            storeLinkedNotebook(NotebookFragment.this.getAccount(), sa, direction);
                                        }

                                        // The reason string given to requestSync names the path,
                                        // linkNotebook(1) here and linkNotebook(2) in the
                                        // catch-all below.
                                        SyncService.requestSync(NotebookFragment.this.mActivity.getApplicationContext(), (SyncService.SyncOptions) null, "linkNotebook(1)," + this.getClass().getName());
                                    }
                                } catch (UserException | NotFoundException | TTransportException | ErrorDetail e) {
                                    NotebookFragment.LOGGER.errorWithThrowable("Can't Link Notebook", e);
                                    return null;
                                } catch (Exception e) {
                                    NotebookFragment.LOGGER.errorWithThrowable("Couldn't add Linked Notebook to DB", e);
                                    SyncService.requestSync(NotebookFragment.this.mActivity.getApplicationContext(), (SyncService.SyncOptions) null, "linkNotebook(2)," + this.getClass().getName());
                                }

                                return sa;
                            }
                        }
                    } else {
                        return null;
                    }
                }

                protected void onPostExecute(FallbackPayload result) {
                    // A result that arrives after the fragment has left its activity is dropped,
                    // and dialog 91 is not removed by this task.
                    if (NotebookFragment.this.isAttachedToActivity()) {
                        NotebookFragment.this.betterRemoveDialog(91);
                        if (result != null) {
                            ToastUtils.showWithGravity(R.string.linking_notebook_success, 1, 0);
                        } else {
                            if (ScreenUtils.isNetworkUnreachable(NotebookFragment.this.mActivity)) {
                                NotebookFragment.this.errorMessage = NotebookFragment.this.mActivity.getString(R.string.linking_notebook_error_no_network);
                            } else {
                                NotebookFragment.this.errorMessage = NotebookFragment.this.mActivity.getString(R.string.linking_notebook_error);
                            }

                            NotebookFragment.this.showDialogIfAllowed(92);
                        }

                    }
                }
            }).execute(new LinkInfo[]{linkInfo});
        }
    }

    /**
     * Re-reads emailDigestEnabled and then refreshes page 0 only. Without an activity, or before
     * the pager has any pages, nothing is refreshed.
     */
    protected void refreshFragments2() {
        LOGGER.debugWithThrowable("refreshFragments()", (Throwable) null);
        if (this.mActivity != null) {
            this.emailDigestEnabled = this.getAccount().getAccountInfo().isEnabled();
            if (this.viewPager != null && this.pagerAdapter != null && this.pagerAdapter.getCount() > 0) {
                NotebookListPageFragment page = this.pagerAdapter.getPageFragment(0);
                if (page != null) {
                    page.refresh();
                }

            }
        }
    }

    @Override
    protected void onPreRefresh() {
        int currentPage = this.viewPager.getCurrentItem();
        NotebookListPageFragment fragment = currentPage >= 0 ? this.pagerAdapter.getPageFragment(currentPage) : null;
        if (fragment != null) {
            fragment.refresh();
        }
    }

    /**
     * Moves guid from the selected Bundle to the unselected one, keeping its old mode value, or
     * NONE if it had none. reminderSubscriptionCount drops by one on every call. Select all
     * becomes enabled, and deselect all stays enabled only while something is still selected.
     */
    void deselectSubscription(String guid) {
        int mode = this.reminderSelectedSubscriptions.getInt(guid, NotifyMode.NONE.getValue());
        this.reminderSelectedSubscriptions.remove(guid);
        this.reminderUnselectedSubscriptions.putInt(guid, mode);
        --this.reminderSubscriptionCount;
        MenuItem selectItem;
        if (this.selectAllItem != null) {
            selectItem = this.selectAllItem;
            selectItem.setEnabled(true);
        }

        if (this.deselectAllItem != null) {
            selectItem = this.deselectAllItem;
            if (this.reminderSelectedSubscriptions.isEmpty()) {
                selectItem.setEnabled(false);
            } else {
                selectItem.setEnabled(true);
            }
        }

        this.mActivity.setActionModeTitle(this.getTitleText());
    }

    /**
     * Runs once per fragment instance. onDestroy stores the keys with ",;," after each one, so
     * "a,;,b,;," splits into a and b because split drops the trailing empty string. Empty or null
     * storage adds nothing but still marks the keys as loaded.
     */
    void loadStoredSubscriptions() {
        if (!this.subscriptionsLoaded) {
            String csv = this.getAccount().getAccountInfo().getReminderSubscriptionKeys();
            if (!TextUtils.isEmpty(csv)) {
                String[] guids = csv.split(",;,");
                Collections.addAll(this.subscriptionKeys, guids);
            }

            this.subscriptionsLoaded = true;
        }

    }

    @Override
    public void onSkittleChanged(@NonNull final SkittleController skittle) {
        this.skittlesBar = skittle;
        this.updateSkittlesVisibility();
    }

    /**
     * Refreshes the list on page 0 only. It does nothing before the pager has pages.
     */
    protected void updateCurrentPage() {
        if (this.viewPager != null && this.pagerAdapter != null && this.pagerAdapter.getCount() > 0) {
            NotebookListPageFragment fragment = this.pagerAdapter.getPageFragment(0);
            if (fragment != null) {
                fragment.refreshList();
            }

        }
    }

    /**
     * Items with neither a guid nor the all-notes flag are ignored. A business or linked notebook
     * whose notifyMode is REVOKED, NONE or NEVER is not made active, and all-notes entries skip
     * that check. A clone is stored, and the pages reload only while listing is enabled.
     */
    protected void updateActiveNotebook(NotebookDataSource.NotebookInfo item) {
        if (item.guid != null || item.isAllNotes) {
            if (item.business || item.linked) {
                if (!item.isAllNotes) {
                    NotifyMode mode = item.notifyMode;
                    if (mode == NotifyMode.REVOKED || mode == NotifyMode.NONE || mode == NotifyMode.NEVER) {
                        return;
                    }
                }
            }

            this.activeNotebook = item.clone();
            if (this.listingEnabled) {
                int numPages = this.pagerAdapter.getCount();

                for (int i = 0; i < numPages; ++i) {
                    NotebookListPageFragment fragment = this.pagerAdapter.getPageFragment(i);
                    if (fragment != null) {
                        fragment.refreshList();
                    }
                }

            }
        }
    }

    /**
     * Makes an unhighlighted entry holding only the guid the active notebook, then asks each page
     * in order to scroll to it. The first page that finds it becomes current, and noMatchFound is
     * cleared. If none finds it, hasNoMatch reports true. Nothing happens while listing is
     * disabled.
     */
    public void scrollToNotebook(String guid) {
        if (this.listingEnabled) {
            NotebookDataSource.NotebookInfo item = new NotebookDataSource.NotebookInfo();
            item.guid = guid;
            item.highlight = false;
            this.updateActiveNotebook(item);
            int numPages = this.pagerAdapter.getCount();

            for (int i = 0; i < numPages; ++i) {
                NotebookListPageFragment fragment = this.pagerAdapter.getPageFragment(i);
                if (fragment != null && fragment.scrollToGuid(guid)) {
                    this.viewPager.setCurrentItem(i);
                    this.noMatchFound = false;
                    return;
                }
            }

            this.noMatchFound = true;
        }

    }

    @Override
    public void onAccountChangedHook() {
        LOGGER.debugWithThrowable("refresh()", (Throwable) null);
        if (this.mActivity != null) {
            this.sharingEnabled = this.getAccount().getAccountInfo().isNotebookSharingEnabled();
            LOGGER.debugWithThrowable("refresh()mIsNBSharingEnabled=" + this.sharingEnabled, (Throwable) null);
        }
    }

    /**
     * Selecting an already selected guid only replaces its mode, and the count rises only on the
     * first selection. Example: g selected with NOTIFICATION and then with EMAIL_AND_NOTIFICATION
     * counts once and keeps EMAIL_AND_NOTIFICATION. Select all stays enabled while unselected
     * guids remain.
     */
    void selectSubscription(String guid, @NonNull NotifyMode direction) {
        boolean wasSelected = this.reminderSelectedSubscriptions.containsKey(guid);
        this.reminderSelectedSubscriptions.putInt(guid, direction.getValue());
        this.reminderUnselectedSubscriptions.remove(guid);
        if (!wasSelected) {
            ++this.reminderSubscriptionCount;
        }

        MenuItem selectItem;
        if (this.selectAllItem != null) {
            selectItem = this.selectAllItem;
            if (this.reminderUnselectedSubscriptions.isEmpty()) {
                selectItem.setEnabled(false);
            } else {
                selectItem.setEnabled(true);
            }
        }

        if (this.deselectAllItem != null) {
            selectItem = this.deselectAllItem;
            selectItem.setEnabled(true);
        }

        this.mActivity.setActionModeTitle(this.getTitleText());
    }

    /**
     * Launches the default business notebook activity and returns true only when no launch is
     * pending, the fragment is attached, isBackAllowed holds, the account is not
     * business-restricted, no default business notebook guid is stored and the skip test setting
     * is off. The existing-business-notebooks test below also applies. businessSetupPending then
     * blocks further launches.
     */
    protected boolean needsBusinessDefaultNotebook() {
        if (!this.businessSetupPending && this.isAttachedToActivity()) {
            if (!this.isBackAllowed()) {
                return false;
            }

            AppAccountInfo info = this.getAccount().getAccountInfo();
            if (info.isBusinessRestricted()) {
                return false;
            }

            String defName = this.getAccount().getAccountInfo().getDefaultBusinessNotebookGuid();
            if (defName != null || Pref.ABTestSettings.SKIP_DEFAULT_BUSINESS_NOTEBOOK.value() || !this.getAccount().getAccountInfo().hasBusinessNotebooks()) { // a default can be set once business notebooks exist
                return false;
            }

            Intent intent = new Intent(this.mActivity, DefaultBusinessNotebookActivity.class);
            // The activity is started through the fragment with request code -1.
            this.startFragmentActionForResult(intent, -1);
            this.businessSetupPending = true;
            return true;
        }

        return false;
    }

    public boolean hasNoMatch() {
        return this.noMatchFound;
    }

    /**
     * Adds these actions to those of addSyncActions. onFragmentIntent handles them. The finished
     * filter is also given to the activity while attached.
     */
    @Override
    public void registerSyncActions(@NonNull IntentFilter filter) {
        filter.addAction("com.obnevio.action.CHUNK_DONE");
        filter.addAction("com.obnevio.action.NOTEBOOK_LOCAL_UPDATED");
        filter.addAction("com.obnevio.action.NOTEBOOK_LOCAL_DELETED");
        filter.addAction("com.obnevio.action.NOTEBOOK_UPDATED");
        filter.addAction("com.obnevio.action.NOTEBOOK_UPLOADED");
        filter.addAction("com.obnevio.action.LOGOUT_DONE.V2");
        filter.addAction("com.obnevio.action.NOTE_DELETED");
        filter.addAction("com.obnevio.action.NOTE_UPLOADED");
        filter.addAction("com.obnevio.action.MESSAGE_SYNC_DONE");
        filter.addAction("com.obnevio.action.THREAD_STATE_UPDATED");
        this.addSyncActions(filter);
        if (this.isAttachedToActivity()) {
            this.mActivity.setSyncIntentFilter(filter);
        }
    }

    /**
     * Shows the dialog only while lifecycleState is 2 and returns whether it did. Callers such as
     * the link task use this to skip dialogs at other times.
     */
    protected boolean showDialogIfAllowed(int id) {
        if (this.lifecycleState == 2) {
            this.betterShowDialog(id);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Enters mode 1 (offline) or 2 (reminders) only when no mode is active. Offline mode on an
     * account without the offline feature shows the upsell with the given request code and
     * returns, with offlineSelection already set. When a mode is already active, as when
     * onActivityCreated restores one, the mode is kept and only the action mode and the page
     * reload are redone. Sync stays paused until exitSelectionMode.
     */
    public void startSelectionMode(final boolean offline, int upsellRequestCode) {
        this.offlineSelection = offline;
        if (this.selectionMode == 0) {
            if (offline && !ServiceLocator.features().isFeatureAvailableForAccount(Features.Feature.OFFLINE_NOTEBOOK, this.getAccount())) {
                this.getAccount().getProviderCache().showOfflineUpsell(this.mActivity, this, upsellRequestCode, LOGGER, (String) null);
                return;
            }

            // The multi-select item is disabled in offline mode, so the offline selection cannot
            // be started a second time.
            this.selectionMode = offline ? 1 : 2;
            if (this.multiSelectItem != null) {
                this.multiSelectItem.setEnabled(!offline);
            }

            if (this.selectionMode == 1) {
                Tracker.trackPageView("/offlineNotebooks");
            } else if (this.mActivity != null) {
                // Entering reminder mode sends a SUBSCRIPTIONS_UPDATED broadcast, but only while
                // an activity is present.
                Intent intent = new Intent("com.obnevio.action.SUBSCRIPTIONS_UPDATED");
                Broadcaster.send(this.mActivity, intent);
            }
        }

        this.refreshToolbar();
        // The host activity type picks one of two action-mode callbacks. The callback for other
        // hosts also enables refresh, which hides the skittle bar, and sets the title when it is
        // created.
        if (this.mActivity instanceof NotebookActivity) {
            this.getToolbar().startActionMode(new ActionMode.Callback() {
                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    return NotebookFragment.this.onOptionsItemSelected(item);
                }

                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    Objects.requireNonNull(NotebookFragment.this);
                    NotebookFragment.this.actionMenu = menu;
                    NotebookFragment.this.inActionMode = true;
                    NotebookFragment.this.mActivity.setActionMode(mode);
                    mode.getMenuInflater().inflate(offline ? R.menu.notebook_activity_offline_action : R.menu.notebook_activity_reminder_action, menu);
                    return true;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                    // Closing the action mode from the toolbar runs the full exit, which flushes
                    // the choices.
                    NotebookFragment.this.exitSelectionMode();
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    // Keeps the action menu items so other methods can enable them. Select all is
                    // enabled while something in the current mode is unselected, and deselect all
                    // while something is selected.
                    NotebookFragment.this.selectAllItem = NotebookFragment.this.actionMenu.findItem(R.id.select_all);
                    NotebookFragment.this.deselectAllItem = NotebookFragment.this.actionMenu.findItem(R.id.deselect_all);
                    NotebookFragment.this.offlineSortOnItem = NotebookFragment.this.actionMenu.findItem(R.id.offline_sort_on);
                    NotebookFragment.this.offlineSortOffItem = NotebookFragment.this.actionMenu.findItem(R.id.offline_sort_off);
                    if (NotebookFragment.this.selectAllItem != null) {
                        MenuItem selectItem;
                        if (NotebookFragment.this.selectionMode == 1) {
                            selectItem = NotebookFragment.this.selectAllItem;
                            selectItem.setEnabled(!NotebookFragment.this.offlineUnselectedLinked.isEmpty() || !NotebookFragment.this.offlineUnselectedNotebooks.isEmpty());
                        } else {
                            selectItem = NotebookFragment.this.selectAllItem;
                            selectItem.setEnabled(!NotebookFragment.this.reminderUnselectedSubscriptions.isEmpty());
                        }
                    }

                    if (NotebookFragment.this.deselectAllItem != null) {
                        MenuItem selectItem;
                        if (NotebookFragment.this.selectionMode == 1) {
                            selectItem = NotebookFragment.this.deselectAllItem;
                            selectItem.setEnabled(!NotebookFragment.this.offlineSelectedLinked.isEmpty() || !NotebookFragment.this.offlineSelectedNotebooks.isEmpty());
                        } else {
                            selectItem = NotebookFragment.this.deselectAllItem;
                            selectItem.setEnabled(!NotebookFragment.this.reminderSelectedSubscriptions.isEmpty());
                        }
                    }

                    for (int i = 0; i < menu.size(); ++i) {
                        MenuItem item = menu.getItem(i);
                        switch (item.getItemId()) {
                            case R.id.offline_sort_off:
                                item.setVisible(NotebookFragment.this.selectionMode == 1 && NotebookFragment.this.offlineSortBy == 5);
                                break;
                            case R.id.offline_sort_on:
                                item.setVisible(NotebookFragment.this.selectionMode == 1 && NotebookFragment.this.offlineSortBy != 5);
                                break;
                            default:
                                break;
                        }
                    }

                    return false;
                }
            });
        } else {
            this.getToolbar().startActionMode(new ActionMode.Callback() {
                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    return NotebookFragment.this.onOptionsItemSelected(item);
                }

                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    Objects.requireNonNull(NotebookFragment.this);
                    NotebookFragment.this.actionMenu = menu;
                    NotebookFragment.this.inActionMode = true;
                    NotebookFragment.this.mActivity.setActionMode(mode);
                    // Turning refresh on here hides the skittle bar through setRefreshEnabled for
                    // as long as the action mode lasts.
                    NotebookFragment.this.setRefreshEnabled(true);
                    mode.getMenuInflater().inflate(offline ? R.menu.notebook_activity_offline_action : R.menu.notebook_activity_reminder_action, menu);
                    mode.setTitle(NotebookFragment.this.getTitleText());
                    return true;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                    NotebookFragment.this.exitSelectionMode();
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    NotebookFragment.this.selectAllItem = NotebookFragment.this.actionMenu.findItem(R.id.select_all);
                    NotebookFragment.this.deselectAllItem = NotebookFragment.this.actionMenu.findItem(R.id.deselect_all);
                    NotebookFragment.this.offlineSortOnItem = NotebookFragment.this.actionMenu.findItem(R.id.offline_sort_on);
                    NotebookFragment.this.offlineSortOffItem = NotebookFragment.this.actionMenu.findItem(R.id.offline_sort_off);
                    if (NotebookFragment.this.selectAllItem != null) {
                        MenuItem selectItem;
                        if (NotebookFragment.this.selectionMode == 1) {
                            selectItem = NotebookFragment.this.selectAllItem;
                            selectItem.setEnabled(!NotebookFragment.this.offlineUnselectedLinked.isEmpty() || !NotebookFragment.this.offlineUnselectedNotebooks.isEmpty());
                        } else {
                            selectItem = NotebookFragment.this.selectAllItem;
                            selectItem.setEnabled(!NotebookFragment.this.reminderUnselectedSubscriptions.isEmpty());
                        }
                    }

                    if (NotebookFragment.this.deselectAllItem != null) {
                        MenuItem selectItem;
                        if (NotebookFragment.this.selectionMode == 1) {
                            selectItem = NotebookFragment.this.deselectAllItem;
                            selectItem.setEnabled(!NotebookFragment.this.offlineSelectedLinked.isEmpty() || !NotebookFragment.this.offlineSelectedNotebooks.isEmpty());
                        } else {
                            selectItem = NotebookFragment.this.deselectAllItem;
                            selectItem.setEnabled(!NotebookFragment.this.reminderSelectedSubscriptions.isEmpty());
                        }
                    }

                    for (int i = 0; i < menu.size(); ++i) {
                        MenuItem item = menu.getItem(i);
                        switch (item.getItemId()) {
                            case R.id.offline_sort_off:
                                item.setVisible(NotebookFragment.this.selectionMode == 1 && NotebookFragment.this.offlineSortBy == 5);
                                break;
                            case R.id.offline_sort_on:
                                item.setVisible(NotebookFragment.this.selectionMode == 1 && NotebookFragment.this.offlineSortBy != 5);
                                break;
                            default:
                                break;
                        }
                    }

                    return false;
                }
            });
        }

        // Unless a sync is pending, every page reloads. When that reload reports TRUE with no
        // error, and no sync is pending at that time, OfflineToggleTask runs behind a please-wait
        // progress dialog. The dialog is made once and reused by later tasks.
        if (!this.syncPending2) {
            this.refreshPages(true, false, new AsyncCallback() {
                @Override
                public void onResult(Exception exception, Object result) {
                    Boolean cleanResult = (Boolean) result;
                    if (exception == null && cleanResult == Boolean.TRUE) {
                        NotebookFragment fragment = NotebookFragment.this;
                        if (!fragment.syncPending2) {
                            GenericAsyncTask task = new GenericAsyncTask<>(new OfflineToggleTask(fragment));
                            if (fragment.progressDialog == null) {
                                fragment.progressDialog = new ProgressDialog(fragment.mActivity);
                            }

                            fragment.progressDialog.setMessage(fragment.mActivity.getResources().getString(R.string.please_wait));
                            fragment.progressDialog.show();
                            task.start(null);
                        }
                    }

                }

                @Override
                public void onCancelled() {
                }
            });
        } else {
            this.refreshToolbar();
        }

        // Sync stays paused for the whole selection. exitSelectionMode and, when logged in,
        // onDestroy resume it.
        SyncService.setPaused(true);
    }

    /**
     * Called on each list scroll to move the refresh indicator's resting point to
     * getProgressEndOffset.
     */
    public void setRefreshIndicatorEndOffset() {
        SwipeRefreshLayout layout = this.refreshLayout;
        if (layout != null) {
            layout.setProgressViewEndTarget(true, this.getProgressEndOffset());
        }

    }

    /**
     * Checks the name first. An empty name gives error code 0, one longer than 100 characters code
     * 1, and one failing the pattern code 2, each through showNameError(1, code) with no task
     * started. A valid name runs saveStack on a background thread while window progress shows. An
     * exception there becomes a toast of the error text followed by the exception.
     */
    protected void renameStack(final NotebookDataSource.NotebookInfo note, String name) {
        AsyncTask<Object, Void, String> task = new AsyncTask<Object, Void, String>() {
            protected void onCancelled() {
                NotebookFragment.this.setWindowFocusProgress(false);
            }

            protected void onPreExecute() {
                super.onPreExecute();
                NotebookFragment.this.setWindowFocusProgress(true);
            }

            protected String doInBackground(Object... params) {
                try {
                    NotebookDataSource.NotebookInfo nb = (NotebookDataSource.NotebookInfo) params[0];
                    String s = (String) params[1];
                    NotebookFragment.this.saveStack(nb, s);
                    return null;
                } catch (Exception e) {
                    NotebookFragment.LOGGER.errorWithThrowable(e.toString(), e);
                    return NotebookFragment.this.mActivity.getResources().getString(R.string.error) + ", " + e.toString();
                }
            }

            protected void onPostExecute(String result) {
                if (NotebookFragment.this.isAttachedToActivity()) {
                    NotebookFragment.this.setWindowFocusProgress(false);
                    if (result != null) {
                        ToastUtils.showText(result, 0);
                    }

                }
            }
        };

        if (TextUtils.isEmpty(name)) {
            this.dialogHelper.showNameError(1, 0);
            return;
        }

        if (name.length() > 100) {
            this.dialogHelper.showNameError(1, 1);
            return;
        }

        // The pattern accepts 1 to 100 characters. The first and last may be neither a control
        // character nor any Unicode separator, and up to 98 middle characters may be anything
        // except control, line-separator or paragraph-separator characters. So "My Work" matches,
        // while " Work" and "Work " do not.
        if (!Pattern.compile("^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,98}[^\\p{Cc}\\p{Z}])?$").matcher(name).matches()) {
            this.dialogHelper.showNameError(1, 2);
            return;
        }

        task.execute(new Object[]{note, name});
    }

    /**
     * Runs the same three checks as renameStack. A null note, or a failed check, returns with
     * dialog 82 still open. A valid name that differs from the notebook's stack starts the service
     * with a SAVE_NOTEBOOK intent carrying the notebook's identity and the new stack. A name equal
     * to the stack sends nothing, and in both cases dialog 82 is then removed.
     */
    protected void saveNotebookStack(NotebookDataSource.NotebookInfo note, String name) {
        if (note == null) {
            return;
        }

        String originalStack = note.stack;

        if (TextUtils.isEmpty(name)) {
            this.dialogHelper.showNameError(1, 0);
            return;
        }

        if (name.length() > 100) {
            this.dialogHelper.showNameError(1, 1);
            return;
        }

        if (!Pattern.compile("^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,98}[^\\p{Cc}\\p{Z}])?$").matcher(name).matches()) {
            this.dialogHelper.showNameError(1, 2);
            return;
        }

        // name is non-empty after the checks, so this only tests that name differs from the
        // current stack, and the stack extra always carries name.
        if ((!TextUtils.isEmpty(originalStack) || !TextUtils.isEmpty(name)) && !name.equals(originalStack)) {
            Intent i = new Intent("com.obnevio.action.SAVE_NOTEBOOK");
            i.putExtra("is_business", note.business);
            i.putExtra("guid", note.guid);
            i.putExtra("name", note.name);
            i.putExtra("stack", TextUtils.isEmpty(name) ? null : name);
            i.putExtra("is_linked", note.linked);
            i.putExtra("workspace", note.workspace);
            ServiceLocator.accountManager().putAccountInIntent(i, this.getAccount());
            EvernoteService.start(i);
        }

        this.betterRemoveDialog(82);
    }

    /**
     * Called on the renameStack worker thread, so every dialog change is posted with
     * runOnUiThread. An unchanged name only closes dialog 79. A name for which stackExists (given
     * isBackAllowed) reports true is kept in mergeTargetStack, and dialog 80 asks to merge. Any
     * other name starts the service with a SAVE_STACK intent that renames old_stack to new_stack.
     */
    protected void saveStack(NotebookDataSource.NotebookInfo originalNotebook, final String newName) {
        final String originalStack = originalNotebook.stack;
        if ((TextUtils.isEmpty(originalStack) && TextUtils.isEmpty(newName)) || newName.equals(originalStack)) {
            this.mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    NotebookFragment.this.betterRemoveDialog(79);
                }
            });
        } else if (this.getAccount().getProviderCache().stackExists(newName, this.isBackAllowed())) {
            this.mergeTargetStack = newName;
            this.mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    NotebookFragment.this.betterShowDialog(80);
                }
            });
        } else {
            Intent i = new Intent("com.obnevio.action.SAVE_STACK");
            ServiceLocator.accountManager().putAccountInIntent(i, this.getAccount());
            i.putExtra("old_stack", originalStack);
            i.putExtra("new_stack", TextUtils.isEmpty(newName) ? null : newName);
            EvernoteService.start(i);
            this.mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    NotebookFragment.this.betterRemoveDialog(79);
                }
            });
        }
    }

    /**
     * The bar is hidden outside a cooperation space. Otherwise it is shown, set to business mode
     * by isBackAllowed, and given the new-note listener only in business mode; the listener is
     * cleared otherwise.
     */
    protected void updateSkittlesVisibility() {
        if (this.skittlesBar != null) {
            if (!this.isCooperationSpace()) {
                this.skittlesBar.setVisibility(View.GONE);
            } else {
                boolean back = this.isBackAllowed();
                this.skittlesBar.setVisibility(View.VISIBLE);
                this.skittlesBar.setBusiness(back);
                this.skittlesBar.setListener(back ? this.skittlesListener : null);
            }
        }

    }

    @Override
    public Dialog buildDialog(final int id) {
        String def;
        switch (id) {
            case 98:
                // The step comes from tutorialSteps and can be null if loadTutorialStep has not
                // stored it.
                TutorialDialog tutorialDialog = new TutorialDialog(this.mActivity, this, this.tutorialSteps.get(HelpChecklistManager.TutorialStepType.CREATE_NOTEBOOKS));
                tutorialDialog.setTitleStyle(TutorialDialog.HelpDialogStyle.forTitle());
                tutorialDialog.setMessageStyle(TutorialDialog.HelpDialogStyle.forMessage());
                tutorialDialog.addSpotlight(new RectSpotlightView.RectSpotlightBuilder(this.mActivity, R.id.new_notebook));
                tutorialDialog.setClickListener(new TutorialDialog.HelpDialogClickListener() {
                    // Clicking and dismissing both finish the step. complete removes it from
                    // tutorialSteps, so a second call finds null and only removes the dialog.
                    private void finishTutorial() {
                        HelpChecklistManager.TutorialStep step = (HelpChecklistManager.TutorialStep) NotebookFragment.this.tutorialSteps.get(HelpChecklistManager.TutorialStepType.CREATE_NOTEBOOKS);
                        if (step != null) {
                            step.complete();
                        }

                        NotebookFragment.this.betterRemoveDialog(98);
                    }

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Tracker.trackEvent("tour", "Milestone", "NewNotebookTapped", 0L);
                        this.finishTutorial();
                    }

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        this.finishTutorial();
                    }
                });
                return tutorialDialog;
            case 84:
            case 101:
            case 102:
            case 103:
            case 104:
                if (id == 103) {
                    def = "perm_offline_longpress_notebook";
                } else if (id == 104) {
                    def = "perm_offline_syncpref_notebook";
                } else if (id == 102) {
                    def = "perm_offline_overflow_notebook";
                } else if (id == 84) {
                    def = "ctxt_offline_dialog_3rdNotebook";
                } else {
                    // Id 101 reaches this branch. It is reported as a handled exception and uses
                    // the default-entry label.
                    AppConfig.reportHandledException(new Throwable("Unexpected code pathway entered, logging."));
                    def = "perm_offline_defaultentry_notebook";
                }

                // The account's offline upsell dialog takes no split test of this kind.
                return this.getAccount().getDialogFactory().createOfflineToggleDialog(this.mActivity, def, null, null);
            case 100:
                // Id 100 builds no dialog. It tells the current page's tutorial helper to show,
                // and it returns null even when there is no page.
                int currentTab = this.viewPager.getCurrentItem();
                NotebookListPageFragment fragment = currentTab >= 0 ? this.pagerAdapter.getPageFragment(currentTab) : null;
                if (fragment == null) {
                    return null;
                }
                fragment.tutorialHelper.show();
                return null;
            default:
                // the remaining dialogs are built and prepared by this fragment's own onCreateDialog/onPrepareDialog
                Dialog dialog = this.onCreateDialog(id);
                this.onPrepareDialog(id, dialog);
                return dialog;
        }
    }

    @Override
    public void onSyncVisibilityChanged(boolean visible) {
        this.listingEnabled = visible;
        this.onAccountChangedHook();
    }

    @Override
    @Deprecated
    public View getToolbarExtraView() {
        if (this.isActionModeActive()) {
            if (this.headerText == null) {
                this.headerText = new TextView(this.mActivity);
                this.headerText.setId(R.id.hdr_text);
                this.headerText.setBackgroundResource(0);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
                this.headerText.setLayoutParams(params);
            }

            return this.headerText;
        } else {
            return null;
        }
    }

    @Override
    public boolean isCooperationSpace() {
        if (this.isActionModeActive()) {
            return false;
        } else {
            return !this.isBackAllowed() || this.mActivity == null || !this.getAccount().getAccountInfo().isBusinessRestricted();
        }
    }

    @Override
    public int getMenuResId() {
        return this.inActionMode ? (this.offlineSelection ? R.menu.notebook_activity_offline_action : R.menu.notebook_activity_reminder_action) : R.menu.notebook_activity;
    }

    @Override
    public int getProgressEndOffset() {
        EvernotePageFragment fragment = this.pagerAdapter.getPageFragment(this.viewPager.getCurrentItem());
        int maxDistance;
        if (fragment != null && fragment.getListFirstVisiblePosition() <= 0) {
            // Integer math, then a floor of DEFAULT_PROGRESS_END_OFFSET. A header height of 90 gives 90 * 5 / 3
            // = 150. A height too small to reach DEFAULT_PROGRESS_END_OFFSET uses DEFAULT_PROGRESS_END_OFFSET. This applies
            // only while the list is at its top (first visible position 0 or less).
            maxDistance = fragment.getSearchHeaderHeight() * 5 / 3;
            return maxDistance < CustomSwipeRefreshLayout.DEFAULT_PROGRESS_END_OFFSET ? CustomSwipeRefreshLayout.DEFAULT_PROGRESS_END_OFFSET : maxDistance;
        } else {
            return CustomSwipeRefreshLayout.DEFAULT_PROGRESS_END_OFFSET;
        }
    }

    /**
     * Builds a new pager adapter and attaches it to viewPager, which onCreateView must have set
     * first. A customTitle gives adapter type 3 with that title and skips page tracking and the
     * skittle update. Otherwise isBackAllowed picks type 1 with the business tab label or type 2
     * with no label. Each call replaces the adapter.
     */
    protected void init() {
        if (this.mActivity == null) {
            LOGGER.warnWithThrowable("init - mActivity or mAccountInfo is null; aborting", (Throwable) null);
        } else {
            boolean isBusiness = this.isBackAllowed();
            if (this.customTitle != null) {
                this.pagerAdapter = new NotebookPagerAdapter(this.getChildFragmentManager(), this, 3, this.customTitle, this.sortBy, this.inlineTitle);
            } else {
                if (isBusiness) {
                    String label = this.mActivity.getString(R.string.business_tab);
                    this.pagerAdapter = new NotebookPagerAdapter(this.getChildFragmentManager(), this, 1, label, this.sortBy, this.inlineTitle);
                } else {
                    this.pagerAdapter = new NotebookPagerAdapter(this.getChildFragmentManager(), this, 2, (String) null, this.sortBy, this.inlineTitle);
                }

                if (isBusiness) {
                    Tracker.trackPageView("/businessNotebooks");
                } else {
                    Tracker.trackPageView("/notebooks");
                }

                this.updateSkittlesVisibility();
            }

            this.viewPager.setAdapter(this.pagerAdapter);
        }
    }

    @Override
    public HelpChecklistManager.TutorialStep loadTutorialStep(final HelpChecklistManager.TutorialStepType step, Bundle bundle) {
        // Returns null without an activity, because the step's title and message come from its
        // strings.
        if (this.mActivity == null) {
            LOGGER.warnWithThrowable("loadTutorialStep mActivity is null!", (Throwable) null);
            return null;
        } else {
            HelpChecklistManager.TutorialStep temp = this.tutorialSteps.get(step);
            if (temp != null) {
                return temp;
            } else {
                // Steps are cached in tutorialSteps, and a completed step removes itself, so
                // the next call builds a new one. Unknown step types store and return null.
                switch (step) {
                    case CREATE_NOTEBOOKS:
                        temp = new HelpChecklistManager.TutorialStep(step, this.mActivity.getString(R.string.tutorial_create_notebooks_title), this.mActivity.getString(R.string.tutorial_create_notebooks_msg)) {
                            @Override
                            public void complete() {
                                super.complete();
                                NotebookFragment.this.tutorialSteps.remove(step);
                            }

                            @Override
                            public void show(boolean isTablet) {
                                Objects.requireNonNull(NotebookFragment.this);
                            }

                            @Override
                            public void cancel() {
                            }
                        };
                        break;
                    default:
                        temp = null;
                }

                this.tutorialSteps.put(step, temp);
                return temp;
            }
        }
    }

    @Override
    public String getTitleText() {
        if (this.isActionModeActive()) {
            if (this.selectionMode == 2) {
                return this.pluralsFormatter.format(R.string.plural_reminder_subscriptions, "N", Integer.toString(this.reminderSubscriptionCount));
            } else {
                return this.pluralsFormatter.format(R.string.plural_number_offline_notebooks, "N", Integer.toString(this.offlineNotebookCount));
            }
        } else {
            return this.customTitle == null ? this.mActivity.getString(R.string.notebooks) : this.customTitle;
        }
    }

    @Override
    public void onActiveAccountChanged(@NonNull AbstractAccount account) {
        try {
            this.init();
        } catch (Exception e) {
            LOGGER.errorWithThrowable("onViewCreated/call - exception thrown calling init: ", e);
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (this.selectionMode != 0) {
            if (this.selectionMode == 1) {
                this.startSelectionMode(true, this.upsellRequestCode);
            } else {
                this.startSelectionMode(false, 0);
            }

        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.skittlesBar != null) {
            this.skittlesBar.onConfigurationChanged(newConfig);
        }

        this.updateCurrentPage();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ((NotebookFragmentBinder) ComponentRegistry.INSTANCE.getComponent(this, NotebookFragmentBinder.class)).bindNotebookFragment(this);
        // The selection title (getTitleText) formats its count with this.
        this.pluralsFormatter = ComponentRegistry.INSTANCE.getComponent(this, PluralsFormatterType.class).pluralFormatter();
        this.appContext = Evernote.getAppContext();
        super.onCreate(savedInstanceState);
        if (this.mActivity instanceof SkittleManager) {
            this.skittlesHost = (SkittleManager) this.mActivity;
        }

        // The helper is made with the account as it is after super.onCreate.
        this.dialogHelper = new NotebookController(this, this.getAccount());
        Bundle lastTimestampBundle;

        // Restores what onSaveInstanceState wrote. A saved link intent with a data URI starts
        // LinkNotebookTask again at once.
        if (savedInstanceState != null) {
            Bundle selectedBundle = savedInstanceState.getBundle("s23");
            if (selectedBundle != null) {
                this.activeNotebook = NotebookDataSource.NotebookInfo.fromBundle(selectedBundle);
            }

            this.pendingRefresh = savedInstanceState.getBoolean("s21", false);
            this.selectionMode = savedInstanceState.getInt("s9", 0);
            this.customTitle = savedInstanceState.getString("s6");
            this.pendingIntent3 = (Intent) savedInstanceState.getParcelable("s5");
            if (this.pendingIntent3 != null && this.pendingIntent3.getData() != null) {
                Uri uri = this.pendingIntent3.getData();
                (new LinkNotebookTask(this)).execute(new Uri[]{uri});
            }

            Bundle pending = savedInstanceState.getBundle("s3");
            if (pending != null) {
                this.selectedNotebook = NotebookDataSource.NotebookInfo.fromBundle(pending);
            }

            savedInstanceState.getString("s4");
            // onSaveInstanceState skips empty Bundles, so any missing key is replaced by an empty
            // Bundle and later code never finds null.
            this.offlineSelectedNotebooks = savedInstanceState.getBundle("s8");
            if (this.offlineSelectedNotebooks == null) {
                this.offlineSelectedNotebooks = new Bundle();
            }

            this.offlineSelectedLinked = savedInstanceState.getBundle("s7");
            if (this.offlineSelectedLinked == null) {
                this.offlineSelectedLinked = new Bundle();
            }

            this.offlineUnselectedNotebooks = savedInstanceState.getBundle("s12");
            if (this.offlineUnselectedNotebooks == null) {
                this.offlineUnselectedNotebooks = new Bundle();
            }

            this.offlineUnselectedLinked = savedInstanceState.getBundle("s11");
            if (this.offlineUnselectedLinked == null) {
                this.offlineUnselectedLinked = new Bundle();
            }

            this.reminderSelectedSubscriptions = savedInstanceState.getBundle("s10");
            if (this.reminderSelectedSubscriptions == null) {
                this.reminderSelectedSubscriptions = new Bundle();
            }

            this.reminderUnselectedSubscriptions = savedInstanceState.getBundle("s13");
            if (this.reminderUnselectedSubscriptions == null) {
                this.reminderUnselectedSubscriptions = new Bundle();
            }

            this.offlineNotebookChanges = savedInstanceState.getBundle("s18");
            if (this.offlineNotebookChanges == null) {
                this.offlineNotebookChanges = new Bundle();
            }

            this.offlineLinkedChanges = savedInstanceState.getBundle("s19");
            if (this.offlineLinkedChanges == null) {
                this.offlineLinkedChanges = new Bundle();
            }

            this.pendingExtras = savedInstanceState.getBundle("s20");
            if (this.pendingExtras == null) {
                this.pendingExtras = new Bundle();
            }

            lastTimestampBundle = savedInstanceState.getBundle("s17");
            if (lastTimestampBundle == null) {
                lastTimestampBundle = new Bundle();
            }

            this.lastTimestamps = lastTimestampBundle;
            // Missing counts read as 0 and a missing s16 as false, the values onSaveInstanceState
            // leaves unwritten.
            this.offlineNotebookCount = savedInstanceState.getInt("s14");
            this.reminderSubscriptionCount = savedInstanceState.getInt("s15");
            this.syncPending2 = savedInstanceState.getBoolean("s16");
            this.listingEnabled = savedInstanceState.getBoolean("s24", false);
            this.businessSetupPending = savedInstanceState.getBoolean("s25", false);
            this.autoRefreshEnabled = savedInstanceState.getBoolean("s26");
            this.upsellRequestCode = savedInstanceState.getInt("s27");
        }

    }

    @SuppressLint({"InflateParams"})
    public Dialog onCreateDialog(final int id) {
        int checked;
        boolean visible;
        switch (id) {
            // Maps sortBy to the checked row: 1 gives row 0, 2 row 1, 3 row 2, and any other value
            // row 0. Clicking maps the row back to row+1, so sortBy 3 opens with the third row
            // checked and choosing it again changes nothing.
            case 77:
                checked = 0;
                if (this.sortBy != 1) {
                    if (this.sortBy == 2) {
                        checked = 1;
                    } else if (this.sortBy == 3) {
                        checked = 2;
                    }
                }

                return new ENAlertDialogBuilder(this.mActivity).setTitle(R.string.sort_notebooks_by).setSingleChoiceItems(R.array.linked_notebooks_sort_by, checked, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        int newSortBy = -1;
                        switch (which) {
                            case 0:
                                newSortBy = 1;
                                break;
                            case 1:
                                newSortBy = 2;
                                break;
                            case 2:
                                newSortBy = 3;
                        }

                        NotebookFragment.this.setSortOrder(newSortBy);
                        NotebookFragment.this.betterRemoveDialog(77);
                    }
                }).create();
            case 78:
                return this.dialogHelper.createNotebookDialog(false, this.selectedNotebook, (NotebookController.StackCallback) null);
            case 79:
                return this.buildStackDialog(false);
            case 80:
                // note holds selectedNotebook as it was when the dialog was built, so OK moves
                // that notebook's stack into mergeTargetStack. OK also closes the rename dialog
                // 79.
                final NotebookDataSource.NotebookInfo note = this.selectedNotebook;
                return new ENAlertDialogBuilder(this.mActivity).setMessage(R.string.merge_stack_msg).setTitle(R.string.merge_stack_title).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent i = new Intent("com.obnevio.action.SAVE_STACK");
                        ServiceLocator.accountManager().putAccountInIntent(i, NotebookFragment.this.getAccount());
                        i.putExtra("old_stack", note.stack);
                        i.putExtra("new_stack", NotebookFragment.this.mergeTargetStack);
                        EvernoteService.start(i);
                        NotebookFragment.this.betterRemoveDialog(79);
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }

                    }
                }).create();
            case 81:
                // Naming a new notebook resets the pending request, stores the name and business
                // flag, and sets state 1. retry runs here only if a guid is present after the
                // reset. Otherwise onFragmentIntent assigns one later from NOTEBOOK_LOCAL_UPDATED.
                return this.dialogHelper.createNotebookDialog(true, this.selectedNotebook, new NotebookController.StackCallback() {
                    @Override
                    public void onNotebookNamed(String name, boolean isBusiness) {
                        PendingNotebook pending = NotebookFragment.this.pendingNotebook;
                        synchronized (pending) {
                            pending.request.reset();
                            pending.state = 1;
                            NotebookDataSource.NotebookInfo note = pending.request;
                            note.name = name;
                            note.business = isBusiness;
                            if (pending.hasPendingRequest()) {
                                pending.retry();
                            }

                        }
                    }
                });
            case 82:
                return this.buildStackDialog(true);
            case 83:
                // Stack picker. It lists business stacks from the provider cache or personal
                // stacks, without the notebook's own stack when it is stacked. It returns null
                // with no selected notebook or no stacks. An exception while listing still
                // produces a dialog, without items.
                Dialog stackDialog = null;
                if (this.selectedNotebook != null) {
                    ENAlertDialogBuilder stackDialogBld = new ENAlertDialogBuilder(this.mActivity);
                    stackDialogBld.setTitle(R.string.select_stack);

                    try {
                        List stacks;
                        if (this.selectedNotebook.business) {
                            stacks = this.getAccount().getProviderCache().getBusinessStacks();
                        } else {
                            stacks = NotebookStacks.getPersonalStacks();
                        }

                        if (stacks == null || stacks.isEmpty()) {
                            return stackDialog;
                        }

                        String[] stackList;
                        if (this.selectedNotebook.stacked) {
                            stacks.remove(this.selectedNotebook.stack);
                        }

                        stackList = (String[]) stacks.toArray(new String[stacks.size()]);
                        stackDialogBld.setItems(stackList, new StackPickListener(this, stackList));
                    } catch (Exception e) {
                    }

                    stackDialog = stackDialogBld.create();
                    stackDialog.setOnDismissListener(new StackDismissListener(this));
                }
                return stackDialog;
            case 85:
                return new ENAlertDialogBuilder(this.mActivity).setTitle(R.string.max_notebooks_title).setMessage(R.string.max_notebooks_msg).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
            case 87:
                // Sync preference dialog. The radio for the notebook's notifyMode is checked: NONE
                // or NEVER checks dont_sync, META checks sync and ALL checks offline. The id
                // checked at that point is kept for comparison.
                if (this.selectedNotebook == null) {
                    return null;
                }

                String titleFmt = this.mActivity.getString(R.string.sync_preference_title);
                final ENAlertDialogBuilder syncPreferenceBld = new ENAlertDialogBuilder(this.mActivity);
                View view = this.mActivity.getLayoutInflater().inflate(R.layout.sync_preferences_dialog, (ViewGroup) null);
                RadioButton rb = (RadioButton) view.findViewById(R.id.offline);
                visible = true;
                rb.setVisibility(View.VISIBLE);
                view.findViewById(R.id.dont_sync).setVisibility(View.GONE);
                switch (this.selectedNotebook.notifyMode) {
                    case NONE:
                    case NEVER:
                        ((RadioButton) view.findViewById(R.id.dont_sync)).setChecked(visible);
                        break;
                    case META:
                        ((RadioButton) view.findViewById(R.id.sync)).setChecked(visible);
                        break;
                    case ALL:
                        rb.setChecked(visible);
                        break;
                    default:
                        break;
                }

                final RadioGroup rg = (RadioGroup) view.findViewById(R.id.selection_group);
                final int selectedByDefault = rg.getCheckedRadioButtonId();
                syncPreferenceBld.setTitle(String.format(titleFmt, this.selectedNotebook.name));
                syncPreferenceBld.setView(view);
                syncPreferenceBld.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        int newSelectedId = rg.getCheckedRadioButtonId();
                        // OK acts only when the checked radio changed. dont_sync gives NEVER, sync
                        // gives META, and offline gives ALL after a feature check that can hand
                        // over to the upsell with request code 104 and return. Any other id gives
                        // NONE.
                        if (selectedByDefault != newSelectedId) {
                            NotifyMode newSyncMode = NotifyMode.NONE;
                            if (newSelectedId == R.id.dont_sync) {
                                NotebookFragment.LOGGER.infoWithThrowable("Don't Sync Chosen", (Throwable) null);
                                newSyncMode = NotifyMode.NEVER;
                            } else if (newSelectedId == R.id.offline) {
                                NotebookFragment.LOGGER.infoWithThrowable("Offline Chosen", (Throwable) null);
                                if (!ServiceLocator.features().isFeatureAvailableForAccount(Features.Feature.OFFLINE_NOTEBOOK, NotebookFragment.this.getAccount())) {
                                    NotebookFragment.this.betterRemoveDialog(87);
                                    NotebookProvider provider = NotebookFragment.this.getAccount().getProviderCache();
                                    provider.showOfflineUpsell(NotebookFragment.this.mActivity, NotebookFragment.this, 104, NotebookFragment.LOGGER, NotebookFragment.this.selectedNotebook.guid);
                                    return;
                                }

                                Tracker.trackEvent("notebook", "set_offline", "notebook_option_business", (String) null);
                                newSyncMode = NotifyMode.ALL;
                            } else if (newSelectedId == R.id.sync) {
                                NotebookFragment.LOGGER.infoWithThrowable("Sync Chosen", (Throwable) null);
                                newSyncMode = NotifyMode.META;
                            }

                            NotifyMode oldSyncMode = NotebookFragment.this.selectedNotebook.notifyMode;
                            NotebookFragment.this.selectedNotebook.notifyMode = newSyncMode;
                            Tracker.trackEvent("internal_android_context", "NotebookFragment", "setSyncMode", newSyncMode.getValue());

                            // The new mode is put on selectedNotebook first, then the offline flag
                            // and the sync_mode column are written. If either write throws, the
                            // in-memory mode goes back to its old value.
                            try {
                                // Full offline sync (ALL) takes the linked notebook offline.
                                boolean offline = newSyncMode == NotifyMode.ALL;
                                NotebookFragment.this.getAccount().getProviderCache().setNotebookOffline(NotebookFragment.this.selectedNotebook.guid, true, offline);
                                ContentValues values = new ContentValues();
                                values.put("sync_mode", Integer.valueOf(newSyncMode.getValue()));
                                NotebookFragment.this.getAccount().getSearchCache().update(ProviderContract.LinkedNotebooks.CONTENT_URI, values, "guid=?", new String[]{NotebookFragment.this.selectedNotebook.guid});
                                NotebookFragment.this.refreshFragments2();
                            } catch (Exception e) {
                                NotebookFragment.this.selectedNotebook.notifyMode = oldSyncMode;
                                NotebookFragment.LOGGER.errorWithThrowable("error when updating linked notebook: " + e, (Throwable) null);
                            }
                        }

                        NotebookFragment.this.betterRemoveDialog(87);
                    }
                });
                syncPreferenceBld.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        NotebookFragment.this.betterRemoveDialog(87);
                    }
                });
                syncPreferenceBld.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        NotebookFragment.this.betterRemoveDialog(87);
                    }
                });
                return syncPreferenceBld.create();
            case 88:
                return new ENAlertDialogBuilder(this.mActivity).setTitle(R.string.access_revoked_title).setMessage(R.string.access_revoked_message).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        NotebookFragment.this.betterRemoveDialog(88);
                    }
                }).create();
            case 89:
                // The progress dialog exists only while a link from an intent is in progress.
                if (!this.linkingFromIntent) {
                    return null;
                }

                ProgressDialog dg = new ProgressDialog(this.mActivity);
                dg.setMessage(this.mActivity.getString(R.string.linking_notebook_get_info_progress));
                dg.setIndeterminate(true);
                return dg;
            case 90:
                // Builds the join dialog shell. onPrepareDialog fills in its text and buttons each
                // time it is shown.
                if (this.pendingLinkedNotebook == null) {
                    return null;
                }

                view = this.mActivity.getLayoutInflater().inflate(R.layout.join_notebook_dialog, (ViewGroup) null);
                ImageView icon = (ImageView) view.findViewById(R.id.join_nb_icon);
                // The invitation artwork is an SVG in raw resources, drawn at its own size.
                try {
                    icon.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    icon.setImageDrawable(new android.graphics.drawable.PictureDrawable(com.caverock.androidsvg.SVG.getFromResource(this.mActivity.getResources(), R.raw.nb_invitation).renderToPicture()));
                } catch (com.caverock.androidsvg.SVGParseException e) {
                    LOGGER.errorWithThrowable("can't parse the invitation artwork", e);
                }
                Dialog joinDialog = new Dialog(this.mActivity);
                // Feature 1 is Window.FEATURE_NO_TITLE, so the layout takes the whole dialog.
                joinDialog.requestWindowFeature(1);
                joinDialog.setContentView(view);
                return joinDialog;
            case 91:
                ProgressDialog linkingDialog = new ProgressDialog(this.mActivity);
                linkingDialog.setMessage(this.mActivity.getString(R.string.linking_notebook_progress));
                linkingDialog.setIndeterminate(true);
                return linkingDialog;
            case 92:
                // Clearing the pending link intent here means recreation will not try the failed
                // link again.
                this.pendingIntent3 = null;
                if (TextUtils.isEmpty(this.errorMessage)) {
                    return null;
                }

                return new ENAlertDialogBuilder(this.mActivity).setTitle(R.string.error).setMessage(this.errorMessage).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        NotebookFragment.this.betterRemoveDialog(92);
                    }
                }).create();
            case 93:
                // The selection is checked again on click, because it can change while the
                // confirmation is open. An empty guid shows error 92 instead of starting
                // UnlinkNotebookTask. The dialog is removed in either case.
                if (this.selectedNotebook != null && (this.selectedNotebook.linked || this.selectedNotebook.business)) {
                    return new ENAlertDialogBuilder(this.mActivity).setTitle(R.string.unlink_notebook_title).setMessage(String.format(this.mActivity.getString(R.string.unlink_notebook_confirmation), this.selectedNotebook.name)).setPositiveButton(R.string.remove, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            NotebookFragment fragment = NotebookFragment.this;
                            NotebookDataSource.NotebookInfo notebook = fragment.selectedNotebook;
                            if (notebook != null && (notebook.linked || notebook.business)) {
                                String guid = notebook.guid;
                                NotebookFragment.LOGGER.debugWithThrowable("unlinkNotebook linkedNotebook=" + guid + " from NotebookFragment " + fragment.hashCode(), (Throwable) null);
                                if (TextUtils.isEmpty(guid)) {
                                    fragment.errorMessage = fragment.mActivity.getString(R.string.unlinking_notebook_error);
                                    fragment.showDialogIfAllowed(92);
                                } else {
                                    new UnlinkNotebookTask(fragment).execute(new String[]{guid});
                                }
                            }

                            NotebookFragment.this.betterRemoveDialog(93);
                        }
                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            NotebookFragment.this.betterRemoveDialog(93);
                        }
                    }).create();
                } else {
                    return null;
                }
            case 95:
                return new ENAlertDialogBuilder(this.mActivity).setTitle(R.string.shortcuts_too_many_title).setMessage(R.string.shortcuts_too_many_description).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        NotebookFragment.this.betterRemoveDialog(95);
                    }
                }).create();
            case 96:
                // Yes runs BusinessRemindersTask behind the shared please-wait progress dialog,
                // making that dialog first if needed.
                return new ENAlertDialogBuilder(this.mActivity).setTitle(R.string.business_reminders).setMessage(R.string.business_reminders_desc).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        NotebookFragment fragment = NotebookFragment.this;
                        Objects.requireNonNull(fragment);
                        GenericAsyncTask task = new GenericAsyncTask<>(new BusinessRemindersTask(fragment));
                        if (fragment.progressDialog == null) {
                            fragment.progressDialog = new ProgressDialog(fragment.mActivity);
                        }

                        fragment.progressDialog.setMessage(fragment.mActivity.getResources().getString(R.string.please_wait));
                        fragment.progressDialog.show();
                        task.start(null);
                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
            case 99:
                // Without a selected notebook, 99 falls through with every unhandled id to the
                // base class's buildDialog.
                if (this.selectedNotebook != null) {
                    return this.getAccount().getDialogFactory().createNotebookDialog(this.selectedNotebook.guid, this.selectedNotebook.name, this, this.mActivity);
                }
                break;
            default:
                break;
        }

        return super.buildDialog(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        ViewGroup v = (ViewGroup) SystemServices.getLayoutInflater(this.mActivity).inflate(R.layout.notebook_list_layout_v6, container, false);
        this.toolbar3 = (Toolbar) v.findViewById(R.id.toolbar_notebook);
        this.setupRefreshLayout((SwipeRefreshLayout) v.findViewById(R.id.pull_to_refresh_container), this);
        if (this.mActivity == null) {
            return v;
        } else {
            this.viewPager = (CustomViewPager) v.findViewById(R.id.notebook_view_pager);
            this.sortBy = this.appContext.getSharedPreferences("nb_pref", 0).getInt("NB_SORT_BY", 1);
            this.offlineSortBy = this.appContext.getSharedPreferences("nb_pref", 0).getInt("PREF_OFFLINE_NOTEBOOK_ACTION_MODE_SORT_BY", this.sortBy);
            if (this.skittlesHost != null && this.skittlesHost.getSkittleController(this) != null) {
                this.skittlesBar = this.skittlesHost.getSkittleController(this);
                this.skittlesBar.restoreState(savedInstanceState);
            }

            if (savedInstanceState != null) {
                this.init();
            } else if (this.pendingIntent != null) {
                this.setPendingIntent(this.pendingIntent);
            }

            this.needsBusinessDefaultNotebook();
            this.searchEditText = (EditText) v.findViewById(R.id.notebook_list_search);
            this.searchCancelButton = (ImageView) v.findViewById(R.id.notebook_list_search_cancel);
            // Focus goes to the notebook_list_search_fix field instead of the search field.
            EditText editExit = (EditText) v.findViewById(R.id.notebook_list_search_fix);
            editExit.requestFocus();
            return v;
        }
    }

    @Override
    public void onDestroy() {
        LOGGER.debugWithThrowable("onDestroy() - start : " + this.hashCode(), (Throwable) null);
        if (ServiceLocator.accountManager().isLoggedIn()) {
            SyncService.setPaused(false);
            Iterator<String> itr = this.subscriptionKeys.iterator();

            StringBuilder sb;
            for (sb = new StringBuilder(); itr.hasNext(); sb.append(",;,")) {
                sb.append((String) itr.next());
            }

            this.getAccount().getAccountInfo().setReminderSubscriptionKeys(sb.toString().trim());
        }

        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.inActionMode = false;
        this.mActivity.dismissActionMode();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.deselect_all:
                if (this.selectAllItem != null) {
                    this.selectAllItem.setEnabled(true);
                }

                if (this.deselectAllItem != null) {
                    this.deselectAllItem.setEnabled(false);
                }

                this.toggleAllSelection(false);
                return true;
            case R.id.nb_multiselect:
                this.startSelectionMode(true, 102);
                return true;
            case R.id.nb_reminder_notifications:
                Tracker.trackEvent("internal_android_option", "NotebookFragment", "reminderSubscriptions", 0L);
                this.startSelectionMode(false, UNSET_VALUE);
                return true;
            case R.id.new_notebook:
                Tracker.trackEvent("internal_android_option", "NotebookFragment", "newNotebook", 0L);
                // Dialog 81 opens unless the limit check reports the notebook limit reached.
                // Without a pager adapter the check is skipped.
                if (this.pagerAdapter == null || !this.dialogHelper.isNotebookLimitReached(true, true)) {
                    this.betterShowDialog(81);
                }

                return true;
            case R.id.offline_sort_off:
            case R.id.offline_sort_on:
                boolean onOff = item.getItemId() == R.id.offline_sort_on;
                this.offlineSortBy = onOff ? 5 : this.sortBy;
                this.refreshPages(onOff, false, null);
                return true;
            case R.id.search:
                this.openSearch();
                return true;
            case R.id.select_all:
                if (this.selectionMode == 2) {
                    // business-only reminders need an explicit confirmation first
                    boolean onlyBusiness;
                    // Counts are summed over all pages, and only when isBackAllowed holds.
                    // Example: business 4 and personal 0 opens dialog 96 and selects nothing.
                    // Business 4 and personal 1 selects everything directly.
                    if (this.pagerAdapter != null && this.viewPager != null && this.isBackAllowed()) {
                        int businessCount = 0;
                        int personalCount = 0;
                        int n = this.pagerAdapter.getCount();

                        for (int i = 0; i < n; ++i) {
                            NotebookListPageFragment frg = this.pagerAdapter.getPageFragment(i);
                            if (frg != null && frg.counts != null) {
                                businessCount += frg.counts.businessCount;
                                personalCount += frg.counts.personalCount;
                            }
                        }

                        onlyBusiness = businessCount > 0 && personalCount == 0;
                    } else {
                        onlyBusiness = false;
                    }

                    if (onlyBusiness) {
                        this.betterShowDialog(96);
                        return true;
                    }
                }

                // The clicked item and the cached select-all item are disabled after all guids
                // move, and deselect all is enabled.
                item.setEnabled(false);
                this.toggleAllSelection(true);
                if (this.selectAllItem != null) {
                    this.selectAllItem.setEnabled(false);
                }

                if (this.deselectAllItem != null) {
                    this.deselectAllItem.setEnabled(true);
                }

                return true;
            case R.id.settings:
                this.startActivity(new Intent(this.mActivity, EvernotePreferenceActivity.class));
                return true;
            case R.id.sort_options:
                Tracker.trackEvent("internal_android_option", "NotebookFragment", "sort", 0L);
                this.betterShowDialog(77);
                return true;
            case R.id.sync:
                this.startPullToRefresh();
                Tracker.trackEvent("internal_android_click", "NotebookFragment", "sync", 0L);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Fills in text that can change between shows. For 90 the inviter is inviterName, then the
     * share's username, then a generic user string. The share name is set in bold, darker font
     * markup inside the formatted body.
     */
    public void onPrepareDialog(int id, final Dialog dialog) {
        if (dialog == null) {
            return;
        }

        switch (id) {
            case 90:
                Tracker.trackPageView("/joinSharedNotebook");
                final LinkInfo info = this.pendingLinkedNotebook;
                FallbackPayload share = info.sharedNotebook;
                if (share != null) {
                    TextView descText = (TextView) dialog.findViewById(R.id.desc);
                    String inviter = this.inviterName == null ? share.getUsername() : this.inviterName;
                    if (TextUtils.isEmpty(inviter)) {
                        inviter = this.mActivity.getResources().getString(R.string.evernote_user);
                    }

                    descText.setText(Html.fromHtml("<font color=#898e90>" + String.format(this.mActivity.getResources().getString(R.string.join_notebook_body), inviter, "</font><font color=#656565><b>" + share.getShareName() + "</b></font><font color=#898e90>") + "</font>"));
                }

                dialog.findViewById(R.id.ok).setOnClickListener(new JoinNotebookClickListener(this, info));
                dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The link action is cleared from the stored intent, so replaying it will
                        // not offer the join again.
                        NotebookFragment.this.clearLinkAction("ACTION_LINK_NOTEBOOK");
                        Tracker.trackEvent("shared_notebook", "recipient", "cancel_adding", 0L);
                        NotebookFragment.this.pendingIntent3 = null;
                        NotebookFragment.this.betterRemoveDialog(90);
                    }
                });
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        Tracker.trackEvent("shared_notebook", "recipient", "cancel_adding", 0L);
                        NotebookFragment.this.pendingIntent3 = null;
                        // Cancelling the join dialog by Back closes the whole activity, while the
                        // Cancel button only removes the dialog.
                        NotebookFragment.this.finishActivity();
                    }
                });
                break;
            case 92:
                this.pendingIntent3 = null;
                // The message view is refreshed from errorMessage, because a dialog kept from an
                // earlier show would still hold the old text.
                TextView msg = (TextView) dialog.findViewById(android.R.id.message);
                if (msg != null) {
                    msg.setText(this.errorMessage);
                }
                break;
            case 93:
                if (this.selectedNotebook != null && (this.selectedNotebook.linked || this.selectedNotebook.business)) {
                    msg = (TextView) dialog.findViewById(android.R.id.message);
                    msg.setText(String.format(this.mActivity.getString(R.string.unlink_notebook_confirmation), this.selectedNotebook.name));
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onResume() {
        LOGGER.debugWithThrowable("onResume() " + this.hashCode(), (Throwable) null);
        super.onResume();
        this.sharingEnabled = this.getAccount().getAccountInfo().isNotebookSharingEnabled();
        LOGGER.debugWithThrowable("onResume()mIsNBSharingEnabled=" + this.sharingEnabled, (Throwable) null);
        this.refreshToolbar();
        if (this.pendingRefresh) {
            this.pendingRefresh = false;
            this.refreshFragments2();
        }

        Pref.BooleanPref contextualOfflineDialogNbsThirdNotebookTriggered = Pref.CONTEXTUAL_OFFLINE_DIALOG_NBS_THIRD_NOTEBOOK_TRIGGERED;
        if (contextualOfflineDialogNbsThirdNotebookTriggered.value()) {
            LOGGER.debugWithThrowable("onResume(): launching offline notebooks upsell, since the user has created his 3rd or more notebook", (Throwable) null);
            this.betterShowDialog(84);
            contextualOfflineDialogNbsThirdNotebookTriggered.set(Boolean.FALSE);
            Pref.CONTEXTUAL_OFFLINE_DIALOG_NBS_THIRD_NOTEBOOK_SHOWN.set(Boolean.TRUE);
        }

        if (this.isDialogShowing(81)) {
            try {
                Dialog dialog = this.getDialogById(81);
                if (this.getAccount().getAccountInfo().isPremium()) {
                    dialog.findViewById(R.id.upgrade_required_view).setVisibility(View.GONE);
                }
            } catch (Exception e) {
                LOGGER.errorWithThrowable("onResume - exception thrown when updating notebook dialog views: ", e);
            }
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (this.activeNotebook != null) {
            Bundle pending = new Bundle();
            this.activeNotebook.toBundle(pending);
            outState.putBundle("s23", pending);
        }

        if (this.customTitle != null) {
            outState.putString("s6", this.customTitle);
        }

        if (this.pendingIntent3 != null) {
            outState.putParcelable("s5", this.pendingIntent3);
        }

        outState.putBoolean("s21", this.pendingRefresh);
        if (this.selectedNotebook != null) {
            Bundle pending = new Bundle();
            this.selectedNotebook.toBundle(pending);
            outState.putBundle("s3", pending);
        }

        if (this.offlineSelectedNotebooks.size() > 0) {
            outState.putBundle("s8", this.offlineSelectedNotebooks);
        }

        if (this.offlineSelectedLinked.size() > 0) {
            outState.putBundle("s7", this.offlineSelectedLinked);
        }

        if (this.offlineUnselectedNotebooks.size() > 0) {
            outState.putBundle("s12", this.offlineUnselectedNotebooks);
        }

        if (this.offlineUnselectedLinked.size() > 0) {
            outState.putBundle("s11", this.offlineUnselectedLinked);
        }

        if (this.offlineNotebookChanges.size() > 0) {
            outState.putBundle("s18", this.offlineNotebookChanges);
        }

        if (this.offlineLinkedChanges.size() > 0) {
            outState.putBundle("s19", this.offlineLinkedChanges);
        }

        if (this.pendingExtras.size() > 0) {
            outState.putBundle("s20", this.pendingExtras);
        }

        if (this.selectionMode != 0) {
            outState.putInt("s9", this.selectionMode);
        }

        if (this.reminderSelectedSubscriptions.size() > 0) {
            outState.putBundle("s10", this.reminderSelectedSubscriptions);
        }

        if (this.reminderUnselectedSubscriptions.size() > 0) {
            outState.putBundle("s13", this.reminderUnselectedSubscriptions);
        }

        if (this.offlineNotebookCount > 0) {
            outState.putInt("s14", this.offlineNotebookCount);
        }

        if (this.reminderSubscriptionCount > 0) {
            outState.putInt("s15", this.reminderSubscriptionCount);
        }

        if (this.syncPending2) {
            outState.putBoolean("s16", this.syncPending2);
        }

        if (this.lastTimestamps.size() > 0) {
            outState.putBundle("s17", this.lastTimestamps);
        }

        outState.putBoolean("s24", this.listingEnabled);
        outState.putBoolean("s25", this.businessSetupPending);
        outState.putBoolean("s26", this.autoRefreshEnabled);
        outState.putInt("s27", this.upsellRequestCode);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onScroll(AbsListView view, int firstItem, int count, int totalItems) {
        this.setRefreshIndicatorEndOffset();
    }

    @Override
    public boolean onSoftKeyboardStateChanged(boolean visible) {
        super.onSoftKeyboardStateChanged(visible);
        if (TabletUtils.isTablet() && this.skittlesBar != null) {
            if (visible) {
                this.skittlesBar.hide();
            } else {
                this.skittlesBar.show();
            }
        }

        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        AppAccountInfo info = this.getAccount().getAccountInfo();
        info.registerPrefListener(this.prefsListener);
    }

    @Override
    public void onStop() {
        LOGGER.debugWithThrowable("onStop() : " + this.hashCode(), (Throwable) null);
        AppAccountInfo info = this.getAccount().getAccountInfo();
        info.unregisterPrefListener(this.prefsListener);
        super.onStop();
    }

    @Override
    public boolean setPendingIntent(Intent intent) {
        super.setPendingIntent(intent);
        if (this.mActivity == null) {
            return false;
        } else if (!ServiceLocator.accountManager().isLoggedIn()) {
            return false;
        } else {
            this.pendingIntent = intent;
            if (intent == null) {
                return false;
            } else {
                String action = intent.getAction();
                Uri data = intent.getData();
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    this.customTitle = extras.getString("ex1");
                }

                if (this.viewPager == null) {
                    return true;
                } else {
                    this.inlineTitle = extras != null && extras.getBoolean("ex2", false);
                    if (this.inlineTitle) {
                        this.toolbar3.setTitleTextColor(getResources().getColor(R.color.yxcommon_day_ff333333_1));
                        this.toolbar3.setTitle(this.getTitleText());
                    } else {
                        this.initToolbar(this.toolbar3);
                        this.toolbar3.setTitleTextColor(getResources().getColor(R.color.yxcommon_day_ff333333_2));
                        this.getToolbar().setOverflowIcon(getResources().getDrawable(R.drawable.ic_more_green));
                    }

                    this.init();
                    if (intent.hasExtra("EXTRA_LAUNCH_OFFLINE_NOTEBOOK_REQ_TIME") && this.pagerAdapter != null) {
                        // Posted to handler, so offline selection starts after this call has
                        // returned.
                        this.handler.post((Runnable) (new Runnable() {
                            public void run() {
                                NotebookFragment.this.startSelectionMode(true, 102);
                            }
                        }));
                    }

                    if ("ACTION_LINK_NOTEBOOK".equals(action) && data != null) {
                        LOGGER.debugWithThrowable("ACTION_LINK_NOTEBOOK()::data=" + data, (Throwable) null);
                        this.pendingIntent3 = intent;
                        this.linkingFromIntent = true;
                        (new LinkNotebookTask(this)).execute(new Uri[]{data});
                    }

                    return true;
                }
            }
        }
    }

    @Override
    public void openNewNote() {
        this.startNewNote(this.mActivity, (View) null, false, NoteButtonType.TEXT);
    }

    /**
     * Tries to open a notebook by name on page 0. If the page or the notebook is not ready, it
     * tries again every 500 ms. Starting at attempt 0 gives up to four tries (attempts 0 to 3)
     * over 1.5 s before a warning. The callback runs once, after success or after the last try.
     */
    public void autoOpenNotebook(final String name, final int attempt, @Nullable final Runnable callback) {
        if (this.pagerAdapter != null) {
            NotebookListPageFragment listFragment = this.pagerAdapter.getPageFragment(0);
            if (listFragment != null) {
                NotebookDataSource.NotebookInfo info = new NotebookDataSource.NotebookInfo();
                info.name = name;
                if (listFragment.openNotebook(info, true)) {
                    LOGGER.debugWithThrowable("autoOpenNotebookWithName - success auto-opening notebook", (Throwable) null);
                    if (callback != null) {
                        callback.run();
                    }

                    return;
                }
            }
        }

        if (attempt < 3) {
            final int nextAttempt = attempt + 1;
            HandlerUtils.postDelayed(500L, true, new Runnable() {
                public void run() {
                    NotebookFragment.this.autoOpenNotebook(name, nextAttempt, callback);
                }
            });
        } else {
            LOGGER.warnWithThrowable("autoOpenNotebookWithName - failed to open notebook after multiple attempts", (Throwable) null);
            if (callback != null) {
                callback.run();
            }
        }

    }

    public void setSkittlesProvider() {
        // The provider reads skittlesBar when it is called, not now, so a controller set later by
        // onSkittleChanged is used.
        this.postSkittleOpen(new EvernoteFragment.SkittleProvider() {
            @Override
            public SkittleController getSkittle() {
                return NotebookFragment.this.skittlesBar;
            }
        });
    }

    public void stopRefreshing() {
        if (this.isAttachedToActivity()) {
            this.setWindowFocusProgress(false);
        }

    }

    /**
     * Does nothing when sort equals sortBy. Otherwise it sends the tracking label (1 title, 2
     * count, 3 user, any other value empty) and saves NB_SORT_BY. It then applies the sort to the
     * visible page first and to the other pages after.
     */
    protected void setSortOrder(int sort) {
        if (sort != this.sortBy) {
            String mode;
            if (sort == 1) {
                mode = "sort_title";
            } else if (sort == 2) {
                mode = "sort_count";
            } else if (sort == 3) {
                mode = "sort_user";
            } else {
                mode = "";
            }

            Tracker.trackEvent("notebook", "sort_notebook", mode, 0L);
            this.sortBy = sort;
            this.appContext.getSharedPreferences("nb_pref", 0).edit().putInt("NB_SORT_BY", this.sortBy).apply();
            int numPages = this.pagerAdapter.getCount();
            int currentPage = this.viewPager.getCurrentItem();
            NotebookListPageFragment fragment;
            if (currentPage >= 0) {
                fragment = this.pagerAdapter.getPageFragment(currentPage);
                if (fragment != null) {
                    fragment.setSortBy(this.sortBy);
                }
            }

            for (int i = 0; i < numPages; ++i) {
                if (i != currentPage) {
                    fragment = this.pagerAdapter.getPageFragment(i);
                    if (fragment != null) {
                        fragment.setSortBy(this.sortBy);
                    }
                }
            }
        }

    }

    @Override
    public boolean onFragmentIntent(Context context, Intent intent) {
        if (!this.mbIsExited && this.pagerAdapter != null) {
            if (this.isActionModeActive()) {
                return false;
            } else {
                String action = intent.getAction();
                if ("com.obnevio.action.NOTEBOOK_LOCAL_UPDATED".equals(action)) {
                    boolean shouldAssign = false;
                    PendingNotebook pending = this.pendingNotebook;
                    // The pending check runs under the PendingNotebook lock. assignGuidForName
                    // takes the same lock itself.
                    synchronized (pending) {
                        if (!pending.hasPendingRequest() && pending.request.name != null) {
                            shouldAssign = true;
                        }
                    }

                    if (shouldAssign && intent.getBooleanExtra("EXTRA_IS_NEW_NOTEBOOK", false)) {
                        String name = intent.getStringExtra("name");
                        String guid = intent.getStringExtra("guid");
                        if (name != null && guid != null) {
                            this.pendingNotebook.assignGuidForName(name, guid);
                        }
                    }
                }

                boolean refresh = "com.obnevio.action.CHUNK_DONE".equals(action) || "com.obnevio.action.NOTE_DELETED".equals(action) || "com.obnevio.action.NOTE_UPLOADED".equals(action) || "com.obnevio.action.NOTEBOOK_LOCAL_UPDATED".equals(action) || "com.obnevio.action.NOTEBOOK_LOCAL_DELETED".equals(action) || "com.obnevio.action.NOTEBOOK_UPDATED".equals(action) || "com.obnevio.action.NOTEBOOK_UPLOADED".equals(action);
                if (refresh) {
                    if (this.lifecycleState < 2 || !this.isVisible()) {
                        this.pendingRefresh = true;
                    } else {
                        this.handler.postDelayed(new Runnable() {
                            public void run() {
                                NotebookFragment.this.needsBusinessDefaultNotebook();
                                NotebookFragment.this.refreshFragments2();
                            }
                        }, 250L);
                    }

                    return true;
                } else if (this.isSyncBroadcast(intent)) {
                    this.onRefreshFailed(intent.getStringExtra("message"));
                    return true;
                } else {
                    return false;
                }
            }
        } else {
            return false;
        }
    }

    /**
     * Blanks the stored intent's action only when it matches, so a later setPendingIntent with
     * this intent does not start the link again.
     */
    protected void clearLinkAction(String expectedAction) {
        if (expectedAction.equals(this.pendingIntent.getAction())) {
            this.pendingIntent.setAction("");
        }

    }

    /**
     * Works in two stages. While inActionMode, it flushes the choices. Offline mode passes the six
     * offline Bundles and pendingExtras to FlushOfflineRunnable on a new thread. Reminder mode
     * sorts the selected guids into notification and email lists, removes unselected guids from
     * the stored keys and starts FlushReminderRunnable, or only refreshes when nothing changed.
     * Then, if a mode was active when the call began, state is reset, sync resumes and the action
     * menu is dropped.
     */
    public void exitSelectionMode() {
        int exitingMode = this.selectionMode;
        if (this.inActionMode) {
            boolean reloadUsers = false;
            // An intent flagged this way gets the current account put back in, and the extra is
            // removed so it applies once; init then rebuilds the pager.
            if (this.pendingIntent != null && this.pendingIntent.getBooleanExtra("EXTRA_RESET_USER_CONTEXT_AFTER_EXIT_MULTI_SELECT", false)) {
                ServiceLocator.accountManager().putAccountInIntent(this.pendingIntent, ServiceLocator.accountManager().getAccount());
                this.pendingIntent.removeExtra("EXTRA_RESET_USER_CONTEXT_AFTER_EXIT_MULTI_SELECT");
                reloadUsers = true;
            }

            this.refreshToolbar();
            boolean bReassociate = true;
            this.refreshPages(false, bReassociate, null);
            if (this.selectionMode != 2) {
                EvernoteFragmentActivity activity = this.mActivity;
                Bundle offlineSelectedNotebooks = this.offlineSelectedNotebooks;
                Bundle offlineUnselectedNotebooks = this.offlineUnselectedNotebooks;
                Bundle offlineSelectedLinked = this.offlineSelectedLinked;
                Bundle offlineUnselectedLinked = this.offlineUnselectedLinked;
                Bundle offlineNotebookChanges = this.offlineNotebookChanges;
                Bundle offlineLinkedChanges = this.offlineLinkedChanges;
                Bundle pendingExtras = this.pendingExtras;
                // New Bundles replace the fields before the thread starts. The clear() calls below
                // then empty the new Bundles and leave alone the ones the thread reads.
                this.offlineSelectedNotebooks = new Bundle();
                this.offlineUnselectedNotebooks = new Bundle();
                this.offlineSelectedLinked = new Bundle();
                this.offlineUnselectedLinked = new Bundle();
                this.offlineNotebookChanges = new Bundle();
                this.offlineLinkedChanges = new Bundle();
                this.pendingExtras = new Bundle();
                FlushOfflineRunnable runnable = new FlushOfflineRunnable(this, offlineSelectedNotebooks, offlineNotebookChanges, offlineUnselectedNotebooks, offlineSelectedLinked, offlineLinkedChanges, offlineUnselectedLinked, pendingExtras, activity);
                Thread offlineFlushThread = new Thread(runnable);
                offlineFlushThread.start();
            } else {
                LOGGER.debugWithThrowable("flushing subscriptions...", (Throwable) null);
                if (this.reminderSelectedSubscriptions.size() != 0 || this.reminderUnselectedSubscriptions.size() != 0) {
                    ArrayList<String> cleanup = new ArrayList<>();
                    ArrayList notifications = new ArrayList<>();
                    ArrayList emails = new ArrayList<>();

                    for (String guid : this.reminderSelectedSubscriptions.keySet()) {
                        NotifyMode direction = NotifyMode.Companion.fromValue(this.reminderSelectedSubscriptions.getInt(guid));
                        // A stored value that fromValue cannot decode counts as NONE and goes into
                        // neither list.
                        if (direction == null) {
                            direction = NotifyMode.NONE;
                        }

                        switch (direction) {
                            case NOTIFICATION:
                                notifications.add(guid);
                                break;
                            case EMAIL_AND_NOTIFICATION:
                                emails.add(guid);
                                break;
                            default:
                                break;
                        }
                    }

                    cleanup.addAll(this.reminderUnselectedSubscriptions.keySet());
                    // cleanup is a separate list of the unselected keys, so clearing the Bundles
                    // later does not empty it.
                    this.reminderSelectedSubscriptions.clear();
                    if (cleanup.size() > 0) {
                        AppAccountInfo info = this.getAccount().getAccountInfo();
                        info.removeReminderSubscriptionKeys((String[]) cleanup.toArray(new String[0]));
                    }

                    Context context = Evernote.getAppContext();
                    FlushReminderRunnable runnable = new FlushReminderRunnable(this, cleanup, notifications, emails, context);
                    Thread t = new Thread(runnable);
                    t.start();
                } else {
                    this.refreshFragments2();
                }
            }

            this.selectionMode = UNSET_VALUE;
            synchronized (this.lastTimestamps) {
                this.lastTimestamps.clear();
            }

            this.syncPending2 = false;
            this.reminderSubscriptionCount = UNSET_VALUE;
            this.offlineNotebookCount = UNSET_VALUE;
            this.offlineSelectedNotebooks.clear();
            this.offlineUnselectedNotebooks.clear();
            this.offlineSelectedLinked.clear();
            this.offlineUnselectedLinked.clear();
            this.reminderSelectedSubscriptions.clear();
            this.reminderUnselectedSubscriptions.clear();
            if (reloadUsers) {
                this.init();
            }
        }

        this.inActionMode = false;
        this.offlineSelection = false;
        // A selection that was active when this call began is finished here. This path completes
        // the teardown, resumes sync and drops the cached menu items.
        if (exitingMode == UNSET_VALUE) {
            return;
        }

        this.refreshPages(false, true, null);
        // 1 for offline exits and 0 for reminder exits. With a started activity an offline exit
        // shows a "no changes made" toast. A reminder exit, or any exit while the activity is not
        // started, posts NotebookUpdated instead.
        int selectedCount = exitingMode == 2 ? 0 : 1;
        this.selectionMode = UNSET_VALUE;
        synchronized (this.lastTimestamps) {
            this.lastTimestamps.clear();
        }

        this.syncPending2 = false;
        this.reminderSubscriptionCount = UNSET_VALUE;
        this.offlineNotebookCount = UNSET_VALUE;
        this.offlineSelectedNotebooks.clear();
        this.offlineUnselectedNotebooks.clear();
        this.offlineSelectedLinked.clear();
        this.offlineUnselectedLinked.clear();
        this.reminderSelectedSubscriptions.clear();
        this.reminderUnselectedSubscriptions.clear();
        SyncService.setPaused(false);
        SyncService.requestSync(this.mActivity.getApplicationContext(), (SyncService.SyncOptions) null, "dismissActionMode," + this.getClass().getName());
        this.updateCurrentPage();
        this.refreshToolbar();
        if (this.mActivity.isActivityStarted() && selectedCount != 0) {
            ToastUtils.showWithGravity(R.string.no_changes_made, 0, 0);
        } else {
            AbstractAccount account = this.getAccount();
            SyncService.postEvent(new SyncEvent.NotebookUpdated(account), true);
        }

        // The cached action-menu items belong to the action mode that just ended, so they are
        // dropped before the mode is cleared on the activity.
        this.offlineSortOffItem = null;
        this.offlineSortOnItem = null;
        this.deselectAllItem = null;
        this.selectAllItem = null;
        this.offlineNotebookChanges.clear();
        this.offlineLinkedChanges.clear();
        this.actionMenu = null;
        this.mActivity.setActionMode(null);
        this.refreshToolbar();
        this.setRefreshEnabled(false);
        KeyboardUtils.hideKeyboard(this.mActivity, this.mActivity.getWindow().getDecorView());
    }

    @Override
    public int getIndex() {
        return 0;
    }

    @Override
    public boolean isMessageThread() {
        return true;
    }

    @Override
    public String getSubtitle() {
        return "NotebookFragment";
    }

    @Override
    public int getDialogId() {
        return 75;
    }

    @Override
    protected String getFragmentName() {
        return "NotebookFragment";
    }

    /**
     * A shortcut change is done: the progress shown for it goes away.
     */
    @Override
    public void onComplete() {
        if (this.isAttachedToActivity()) {
            this.setWindowFocusProgress(false);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void setMaskVisibility(boolean visible) {
    }

    @Override
    @Deprecated
    public boolean shouldToolbarCastShadow() {
        return true;
    }

    /**
     * A notebook requested by name in dialog 81. state 1 means a request was made, and the request
     * counts as pending once its guid is known. Its methods use this object's monitor, which
     * onFragmentIntent and dialog 81 also hold while reading or changing it.
     */
    class PendingNotebook {
        int state;
        NotebookDataSource.NotebookInfo request = new NotebookDataSource.NotebookInfo();

        /**
         * With a known guid and state 1, tries each page in order. The first page that opens it
         * becomes current and active, and the request is reset. If no page opens it and
         * openEvenIfNotAtRoot is set, the notebook is looked up by guid, and
         * PendingNotebookCallback gets the result on the main thread. Returns true only when a
         * page opened it here.
         */
        final boolean tryOpenPending(boolean openEvenIfNotAtRoot) {
            synchronized (this) {
                if (this.hasPendingRequest() && this.state == 1) {
                    int numPages = NotebookFragment.this.pagerAdapter.getCount();

                    for (int i = 0; i < numPages; ++i) {
                        NotebookListPageFragment page = NotebookFragment.this.pagerAdapter.getPageFragment(i);
                        if (page != null && page.openNotebook(this.request, true)) {
                            NotebookFragment.this.viewPager.setCurrentItem(i);
                            NotebookFragment.this.updateActiveNotebook(this.request.clone());
                            synchronized (this) {
                                this.request.reset();
                            }

                            return true;
                        }
                    }

                    if (openEvenIfNotAtRoot) {
                        NotebookDataSource.NotebookInfo request = this.request;
                        String name = request.name;
                        String guid = request.guid;
                        NotebookLookup.getInstance().findNotebook(NotebookFragment.this.getAccount(), guid).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                .subscribe(new PendingNotebookCallback(this, guid, name), io.reactivex.internal.functions.Functions.ON_ERROR_MISSING);
                    }
                }

                return false;
            }
        }

        public synchronized void retry() {
            // Opening beyond the pages is allowed only when isBackAllowed is false.
            this.tryOpenPending(!NotebookFragment.this.isBackAllowed());
        }

        public synchronized boolean hasPendingRequest() {
            // A request is pending only once it has a guid. A name alone is not enough.
            return this.request.guid != null;
        }

        /**
         * Matches on the exact name. A request named "Trips" takes guid g only from an update
         * named "Trips", and a request without a name never matches.
         */
        public synchronized boolean assignGuidForName(String name, String guid) {
            if (this.request.name != null && this.request.name.equals(name)) {
                this.request.guid = guid;
                return true;
            } else {
                return false;
            }
        }
    }

    @SuppressLint({"StaticFieldLeak"})
    class EmailDigestAsyncTask extends EmailDigestTask {
        public EmailDigestAsyncTask(Context context, AppAccountInfo accountInfo) {
            super(context, accountInfo);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (NotebookFragment.this.isAttachedToActivity()) {
                if (result != null && result) {
                    if (NotebookFragment.this.selectedNotebook != null) {
                        if (NotebookFragment.this.selectedNotebook.notifyMode == NotifyMode.EMAIL_AND_NOTIFICATION) {
                            NotebookFragment.this.deselectSubscription(NotebookFragment.this.selectedNotebook.guid);
                        } else {
                            NotebookFragment.this.selectSubscription(NotebookFragment.this.selectedNotebook.guid, NotifyMode.EMAIL_AND_NOTIFICATION);
                        }

                        NotebookFragment.this.updateCurrentPage();
                    }
                } else {
                    ToastUtils.showWithGravity(R.string.enable_email_digest_failed, 0, 0);
                }

                NotebookFragment.this.selectedNotebook = null;
                NotebookFragment.this.setWindowFocusProgress(false);
                NotebookFragment.this.emailDigestTask = null;
            }
        }
    }
}
