/*
 * Hosts a shell screen in which a left-side drawer holds the home drawer fragment and a separate
 * container holds the main fragment. onCreate finds the views, adds or restores the drawer
 * fragment, creates the drawer-state subject and receivers, and shows the privacy dialog when the
 * policy is not yet agreed. The DrawerLayout callbacks feed OPENED and CLOSED into that subject,
 * and action-mode callbacks lock or unlock the drawer. Several one-off prompts are driven from
 * here: the collect prompt, the spaces tooltip and the account-switch tooltip, which is built as a
 * tutorial step. Lifecycle pairs must stay matched: onStart/onStop own the Rx subscriptions,
 * onResume/onPause own the collect receiver, and onCreate/onDestroy own the bus registration, the
 * SSO receiver and the subject.
 */
package com.evernote.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.android.collect.CollectManager;
import com.evernote.client.AbstractAccount;
import com.evernote.client.AccountUtils;
import com.evernote.client.tracker.Tracker;
import com.evernote.clipper.ClipperEducationDialogActivity;
import com.evernote.help.HelpChecklistManager;
import com.evernote.help.HelpFlags;
import com.evernote.help.TutorialManager;
import com.evernote.messages.EvernoteGCM;
import com.evernote.ui.landing.MessageInviteInfo;
import com.evernote.ui.notebook.NotebookFragment;
import com.evernote.util.ActionBarUtils;
import com.evernote.util.AppConfig;
import com.evernote.util.ServiceLocator;
import com.evernote.util.TabletUtils;
import com.github.florent37.viewtooltip.ViewTooltip;
import com.obnevio.eldaren.R;
import com.obnevio.eldaren.activity.EldarenMainActivity;
import com.obnevio.privacy.PrivacyDialog;
import com.obnevio.rxbus.RxBusSubscribe;
import com.obnevio.websocket.bean.WebSocketBadgeBean;

import analytics.CollectEvent;
import bus.RxBus;
import io.reactivex.functions.Action;
import io.reactivex.functions.Predicate;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.Subject;
import logging.TaggedLogger;
import prompt.CollectPrompt;
import state.CollectState;
import io.reactivex.Observable;
import theme.ThemeUtils;
import ui.transition.FragmentTransitions;
import app.util.ConvertUtils;

/**
 * Abstract base for drawer screens; as help listener it supplies tutorial steps, as drawer
 * listener it reacts to open and close, and as back-stack listener it re-reads the main fragment
 * after every change.
 */
public abstract class DrawerAbstractActivity extends EvernoteFragmentActivity
        implements HelpChecklistManager.HelpListener, DrawerLayout.DrawerListener,
        FragmentManager.OnBackStackChangedListener {

    protected final static TaggedLogger LOG = TaggedLogger.forClass(DrawerAbstractActivity.class);

    /**
     * Values pushed through drawerStateSubject by onDrawerOpened and onDrawerClosed.
     */
    public enum DrawerState {
        OPENED,
        CLOSED
    }

    /**
     * Created in onStart and disposed and nulled in onStop, so it holds a value only while the
     * activity is started.
     */
    private CompositeDisposable disposables;
    /**
     * Serialized publish subject created in onCreate and completed in onDestroy; subscribers see
     * only the states emitted after they subscribe, and toSerialized lets onNext come from more
     * than one thread.
     */
    protected Subject<DrawerState> drawerStateSubject;

    // Shell components
    protected DrawerLayout drawerLayout;
    /**
     * The view passed to openDrawer and closeDrawer; it is also the container that receives the
     * home drawer fragment.
     */
    protected FrameLayout drawerContainer;
    /**
     * Container looked up in onCreate from the shell layout; the main fragment is placed in the
     * content area of the layout rather than in the drawer.
     */
    public FrameLayout fragmentContainer;

    /**
     * Non-null exactly when a receiver has been created and registered with the local broadcast
     * manager, which stops a second registration in registerSsoStateReceiver.
     */
    private BroadcastReceiver ssoStateReceiver;

    /**
     * Created in onCreate, registered with the global registerReceiver in onResume and
     * unregistered in onPause, so the two calls must stay paired.
     */
    @Nullable
    private BroadcastReceiver collectReceiver;
    protected FragmentTransitions promptState;

    /**
     * Non-null while the collect prompt is showing; set by showCollectPrompt and
     * resetCollectPrompt, and cleared when back is pressed or the prompt may no longer be shown.
     */
    CollectPrompt collectPrompt;
    /**
     * Full-screen mask shown while the privacy policy is not agreed; tapping it shows the privacy
     * dialog again.
     */
    View privacyPolicyMask;
    /**
     * Non-null while the spaces tooltip is on screen; the next finger-up touch closes it after a
     * short delay.
     */
    protected ViewTooltip.TooltipView spaceTooltip;

    /**
     * Built by the SWITCH_ACCOUNTS_TIP tutorial step; cleared by its listener on dismiss or touch,
     * and closed in onDrawerClosed if still present.
     */
    protected CollectPrompt accountSwitchTooltip;
    /**
     * Restored by tag on recreation, so it stays valid after a configuration change without a
     * second fragment being added.
     */
    public HomeDrawerFragment homeDrawerFragment;

    /**
     * The layout must contain drawer_layout, drawer_frag_container, fragment_container and
     * privacy_policy_mask, since onCreate finds each by id.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_shell_drawer;
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }

    @Override
    public void setMaskVisibility(boolean visible) {
    }

    /**
     * Starts an intent that was handed over inside EXTRA_PRESERVED_INTENT, first making its
     * account active; called from onCreate on a fresh start and from onNewIntent.
     */
    private void handlePreservedIntent(Intent i) {
        if (i == null) {
            return;
        }

        // The extras are read with this class's loader so the nested parcelable Intent can be
        // unmarshalled.
        i.setExtrasClassLoader(getClass().getClassLoader());
        if (i.hasExtra("EXTRA_PRESERVED_INTENT")) {
            Intent intent = i.getParcelableExtra("EXTRA_PRESERVED_INTENT");
            if (intent == null) {
                LOG.warnWithThrowable("onCreate - intent with key EXTRA_PRESERVED_INTENT is null; ignoring", null);
            } else {
                LOG.debugWithThrowable("onCreate - found an intent with key EXTRA_PRESERVED_INTENT; starting it now", null);

                // Switching the active account before startActivity makes the started screen run
                // under the account the preserved intent belongs to.
                if (!ServiceLocator.accountManager().isIntentForAccount(intent, getAccount())) {
                    ServiceLocator.accountManager().setActiveAccount(
                            ServiceLocator.accountManager().getAccountFromIntent(intent)
                    );
                }

                startActivity(intent);
            }

        }
    }

    /**
     * On a fresh start the drawer fragment is added under a fixed tag; after recreation the
     * fragment manager has already restored it, so it is looked up by that tag instead of being
     * added twice.
     */
    protected void setupHomeDrawerFragment(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            homeDrawerFragment = new HomeDrawerFragment();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.drawer_frag_container, homeDrawerFragment, "EVERNOTE_HOME_FRAGMENT");
            // commitAllowingStateLoss lets the add go through even if state has already been
            // saved; onCreate then runs executePendingTransactions so the fragment exists right
            // away.
            ft.commitAllowingStateLoss();
        } else {
            homeDrawerFragment = (HomeDrawerFragment) getSupportFragmentManager().findFragmentByTag("EVERNOTE_HOME_FRAGMENT");
        }
    }

    /**
     * Registers only for an account that is ready to sync and is an SSO user, and only once;
     * called from onCreate and again when the active account changes.
     */
    private void registerSsoStateReceiver(){
        if (getAccount().isReadyToSync() && getAccount().getAccountInfo().isSsoUser() && ssoStateReceiver == null) {
            LOG.debugWithThrowable("create SSOStateUpdateReceiver", null);
            ssoStateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Broadcasts that arrive while the activity is finishing are dropped so the
                    // fragments are not refreshed on the way out.
                    if (isFinishing()) {
                        return;
                    }
                    if ("com.obnevio.action.ACTION_SSO_STATE_UPDATED".equals(intent.getAction())) {
                        homeDrawerFragment.refresh();
                        // The field is copied to a local so the null check and the call use the
                        // same reference.
                        EvernoteFragment mainFragment = mMainFragment;
                        if (mainFragment != null) {
                            mainFragment.onPreRefresh();
                        }
                    }
                }
            };

            mLocalBroadcastManager.registerReceiver(ssoStateReceiver,
                    new IntentFilter("com.obnevio.action.ACTION_SSO_STATE_UPDATED"));

            LOG.debugWithThrowable("SSOStateUpdateReceiver registered", null);
        }
    }

    
    /**
     * True only for the note list class name, with no CONTENT_CLASS extra and an allowed filter
     * value. Example: with no FILTER_BY extra the default 8 passes; 7 passes only when the account
     * is invalid; 0 only when it is not logged in; any other value gives false.
     */
    protected boolean matchesNoteListIntent(String classname, Intent intent) {
        final int filterValue = intent.getIntExtra("FILTER_BY", 8);
        return classname.equals(NoteListFragment.class.getName()) &&
                !intent.hasExtra("CONTENT_CLASS") &&
                (
                        (filterValue == 8) ||
                                (filterValue == 7 && getAccount().isInvalid()) ||
                                (filterValue == 0 && getAccount().isNotLoggedIn())
                );
    }

    /**
     * Only logs the toolbar together with a stack-trace string from the app config helper; it does
     * not change any view.
     */
    protected synchronized void setupDrawerToggle(final Toolbar toolbar) {
        LOG.debugWithThrowable("initDrawerArrowToggle(): " + toolbar + " " + AppConfig.getStackTraceStringChecked(5, true), null);
    }

    /**
     * Returns true when it has posted ShowCollectPromptRunnable to run after 1500 ms. The first
     * branch fires from the third counted launch on, since onCreate adds one to
     * collectPromptLaunches per fresh start. In the second test && binds tighter than ||, so it
     * fires when the account has not synced recently, or when the first-launch skittle was not
     * seen but its tutorial is complete.
     */
    protected boolean maybeShowCollectPrompt() {
        if (canShowCollectPrompt()) {
            if (Pref.collectPromptEnabled.value() && Pref.collectPromptLaunches.value().intValue() >= 3) {
                LOG.debugWithThrowable("showCollectPromptWithDelay()", null);
                mHandler.postDelayed(new ShowCollectPromptRunnable(this), 1500L);
                return true;
            }
            if (!AccountUtils.isSyncedRecently(getAccount())
                    || !Pref.firstLaunchSkittleSeen.value()
                    && TutorialManager.INSTANCE.getTutorial(TutorialManager.TutorialId.FIRST_LAUNCH_SKITTLE).isCompleted()) {
                LOG.debugWithThrowable("showCollectPromptWithDelay()", null);
                mHandler.postDelayed(new ShowCollectPromptRunnable(this), 1500L);
                return true;
            }
        } else if (collectPrompt != null) {
            collectPrompt.close(true);
            collectPrompt = null;
            Pref.collectPromptShown.set(Boolean.TRUE);
        }
        return false;
    }


    /**
     * Returns true whenever the outer conditions hold and no tutorial runs, even if the inner
     * check shows nothing; false means another prompt can be tried. The anchor is the navigation
     * button on the main fragment's toolbar, so mMainFragment must be set.
     */
    protected boolean maybeShowSpacesTooltip() {
        // might need to show spaces tooltip
        if (spaceTooltip == null && getAccount().isInvalid()
                && (!ServiceLocator.accountManager().hasMultipleAccounts() || !shouldShowAccountSwitchTip())
                && ServiceLocator.prefs().spacesTipShown().value()
                && ServiceLocator.prefs().spacesEnabled().value()
                && !isDrawerOpened()
                && !TabletUtils.isTablet()) {
            TutorialManager tutorialManager = TutorialManager.INSTANCE;
            if (!tutorialManager.isInTutorial()) {
                if (ServiceLocator.accountManager().hasMultipleAccounts() || !tutorialManager.shouldShowFirstLaunch()
                        || Pref.firstLaunchTipSeen.value()) {
                    ViewTooltip tooltip = ViewTooltip.on(this, ActionBarUtils.findNavigationButton(mMainFragment.getToolbar()));
                    // autoHide(false, 0L) keeps the tooltip up until dispatchTouchEvent closes it
                    // on the next finger-up.
                    tooltip.corner(30);
                    tooltip.position(ViewTooltip.Position.BOTTOM);
                    tooltip.textColor(getResources().getColor(R.color.yxcommon_day_ffffffff_11));
                    tooltip.color(getResources().getColor(R.color.tooltip_blue));
                    tooltip.text(getString(R.string.new_spaces));
                    tooltip.autoHide(false, 0L);
                    spaceTooltip = tooltip.show();
                    // Setting the pref to false after showing makes the tooltip a one-time event,
                    // because the outer check needs it to be true.
                    ServiceLocator.prefs().spacesTipShown().set(Boolean.FALSE);
                    ServiceLocator.tracker().recordEvent("space-tooltip", "show", "spaces_pointer");
                }
                return true;
            }
        }
        return false;
    }

    /**
     * True when the account-switch help flag has not been marked shown and more than one account
     * exists.
     */
    public static boolean shouldShowAccountSwitchTip() {
        return !HelpFlags.ACCOUNT_SWITCH_SHOWN.wasShown() && ServiceLocator.accountManager().hasMultipleAccounts();
    }

    /**
     * Tints the avatar the tip points at while the tip is up, then puts the original look back.
     * savedBackground is stored only once, so a second onViewCreated does not save the transparent
     * background in place of the original.
     */
    private class AccountSwitchListener implements CollectPrompt.CollectPromptCallback, CollectPrompt.DismissCallback {

        int avatarId;
        ImageView avatarIcon;
        Drawable savedBackground;

        AccountSwitchListener(int id) {
            avatarId = id;
        }

        @Override
        public void onViewCreated(View content) {
            // Restoring first means a repeated view creation starts from the original background
            // and no tint.
            restoreAvatarIcon();
            // Only the business avatar is retinted; for the personal avatar id the listener only
            // restores.
            if (avatarId == R.id.sub_avatar_business_background) {
                avatarIcon = content.findViewById(R.id.sub_avatar_business_icon);
                if (avatarIcon.getBackground() != null && avatarIcon != null) {
                    // save original
                    if (savedBackground == null) {
                        savedBackground = avatarIcon.getBackground();
                    }

                    // The background is made transparent and the icon tinted with the accent color
                    // so it stands out under the tip.
                    avatarIcon.setBackgroundResource(R.drawable.transparent);
                    avatarIcon.setColorFilter(ThemeUtils.getColor(DrawerAbstractActivity.this, R.attr.accentGreen));
                }
            }
        }

        /**
         * Puts back the saved background and clears the tint; runs on view creation, on dismiss
         * and on any touch.
         */
        private void restoreAvatarIcon() {
            if (savedBackground != null && avatarIcon.getBackground() != null) {
                avatarIcon.setBackground(savedBackground); // restore original
            }

            if (avatarIcon != null) {
                avatarIcon.clearColorFilter();
            }
        }

        @Override
        public void onDismiss() {
            restoreAvatarIcon();
            // Clearing the field lets onDrawerClosed skip a tip that is already gone.
            accountSwitchTooltip = null;
        }

        @Override
        public void onTouch(MotionEvent event, boolean cancelled) {
            restoreAvatarIcon();
            accountSwitchTooltip = null;
        }
    }

    /**
     * Opens the drawer that holds drawerContainer; used by the menu key and the OPEN_DRAWER
     * tutorial step.
     */
    protected void openDrawer() {
        drawerLayout.openDrawer(drawerContainer);
    }


    protected void closeDrawer() {
        drawerLayout.closeDrawer(drawerContainer);
    }


    @Override
    public final boolean isDrawerEnabled() {
        throw null;
    }

    /**
     * Checks the left-gravity drawer, so it needs drawerLayout from onCreate.
     */
    @Override
    @SuppressLint("RtlHardcoded")
    public final boolean isDrawerOpened() {
        return drawerLayout.isDrawerOpen(Gravity.LEFT);
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }

    public float drawerOffset = 0f;

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    /**
     * The account-switch tip points into the drawer, so it is closed when the drawer closes;
     * CLOSED is then emitted.
     */
    @Override
    public void onDrawerClosed(View arg0) {
        if (accountSwitchTooltip != null) {
            accountSwitchTooltip.close(true);
            accountSwitchTooltip = null;
        }
        drawerStateSubject.onNext(DrawerState.CLOSED);
    }

    /**
     * The account-switch tutorial starts only when the collect prompt cannot be shown and no other
     * tutorial is running, so the two never overlap; OPENED is emitted in every case.
     */
    @Override
    public void onDrawerOpened(View arg0) {

        // starting tutorial step here
        if (!HelpFlags.ACCOUNT_SWITCH_SHOWN.wasShown() && ServiceLocator.accountManager().hasMultipleAccounts()) {
            // don't show the account switch tip while the collect prompt can be shown
            if (!canShowCollectPrompt()) {
                TutorialManager tutorialManager = TutorialManager.INSTANCE;
                if (!tutorialManager.isInTutorial()) {
                    tutorialManager.startTutorial(ServiceLocator.defaultAccount(), TutorialManager.TutorialId.SWITCH_ACCOUNTS_TUTORIAL);
                }
            }
        }
        drawerStateSubject.onNext(DrawerState.OPENED);
    }

    /**
     * super.initToolbar runs first; the toggle is then set up for the drawer fragment's toolbar,
     * so homeDrawerFragment must already exist.
     */
    @Override
    protected void initToolbar() {
        LOG.debugWithThrowable("initToolbar()", null);
        super.initToolbar();
        setupDrawerToggle(defaultToolbar());
    }

    protected Toolbar toolbarOf(EvernoteFragment fragment) {
        return fragment.getToolbar();
    }

    protected Toolbar defaultToolbar() {
        return homeDrawerFragment.getToolbar();
    }

    protected Toolbar mainToolbar() {
        return mMainFragment.getToolbar();
    }

    /**
     * Each fragment view that gets created passes its own toolbar to setupDrawerToggle after the
     * base handling.
     */
    @Override
    protected void onFragmentViewCreated(FragmentManager fm, EvernoteFragment fragment, View view, Bundle savedInstanceState) {
        super.onFragmentViewCreated(fm, fragment, view, savedInstanceState);
        setupDrawerToggle(toolbarOf(fragment));
    }

    @Deprecated
    @Override
    public View getHomeCustomView() {
        getFocusedEvernoteFragment();
        return null;
    }

    /**
     * Returns the focused fragment's custom toolbar view, or null when no fragment has focus.
     */
    @Deprecated
    @Override
    public View getTitleCustomView() {
        EvernoteFragment fragment = getFocusedEvernoteFragment();
        if (fragment != null) {
            return fragment.getCustomToolbarView();
        } else return null;
    }

    /**
     * Takes the title from the focused fragment, or null when there is none.
     */
    @Override
    public String getTitleText() {
        EvernoteFragment fragment = getFocusedEvernoteFragment();
        return fragment != null ? fragment.getTitleText() : null;
    }

    /**
     * Re-reads the main fragment by tag after every back-stack change; if it has been popped away
     * the activity finishes instead of showing an empty container.
     */
    @Override
    public void onBackStackChanged() {
        mMainFragment = (EvernoteFragment) getSupportFragmentManager().findFragmentByTag("EVERNOTE_MAIN_FRAGMENT");
        if (mMainFragment == null) {
            LOG.warnWithThrowable("onBackStackChanged - calling finish() because mMainFragment is null!", null);
            finish();
        }
    }

    @Override
    public EvernoteFragment getFocusedEvernoteFragment() {
        if (drawerLayout != null && drawerOffset > 0) { // drawer is open or opening
            return getMainFragment();
        } else {
            return getMainFragment();
        }
    }

    /**
     * Closes the left drawer at once, with no animation.
     */
    @SuppressLint("RtlHardcoded")
    protected void closeDrawerNoAnim() {
        drawerLayout.closeDrawer(Gravity.LEFT, false);
    }

    /**
     * Opens the given fragment with the pending intent and refreshes the toolbar.
     *
     * @param fragment the fragment to open
     * @param pendingIntent the intent handed to the fragment
     */
    public void openFragment(final EvernoteFragment fragment, Intent pendingIntent, boolean resetChild) {
        // A null fragment is ignored. The replacement is posted to the handler, so it runs after
        // this call returns; the pending intent is set at once, so it is in place before the
        // posted replacement runs, while refreshToolbar runs before the swap.
        if (fragment == null) {
            return;
        }
        mHandler.post(new ReplaceMainFragmentRunnable(this, resetChild, fragment));
        fragment.setPendingIntent(pendingIntent);
        refreshToolbar();
    }

    /**
     * Dialog ids owned by the drawer fragment are built there; all others go to the base class.
     */
    @Override
    public Dialog buildDialog(int id) {
        if (homeDrawerFragment != null && id == homeDrawerFragment.getDialogId()) {
            return homeDrawerFragment.buildDialog(id);
        }

        return super.buildDialog(id);
    }

    /**
     * Each finger-up while the spaces tooltip is shown posts a close after 250 ms. The runnable
     * checks the field again because several ups can queue several runnables, and only the first
     * closes and records the dismiss. The event is still passed on, so the touch is not consumed.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (spaceTooltip != null && ev.getAction() == MotionEvent.ACTION_UP) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (spaceTooltip != null) {
                        ServiceLocator.tracker().recordEvent("space-tooltip", "dismiss", "spaces_pointer");
                        spaceTooltip.close();
                        spaceTooltip = null;
                    }
                }
            }, 250L);
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * The menu key toggles the drawer only when the OPTION_MENU_CONTROL_ACTION_BAR preference is
     * true (default false); otherwise the base class handles it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("OPTION_MENU_CONTROL_ACTION_BAR", false)) {
                return super.onKeyDown(keyCode, event);
            }
            if (drawerLayout.isDrawerOpen(drawerContainer)) {
                closeDrawer();
            } else {
                openDrawer();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * An intent delivered to the running activity may carry a preserved intent too, so it is
     * handled the same way as at creation.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handlePreservedIntent(intent);
    }

    /**
     * The order matters: views and the subject must exist before drawer callbacks can arrive, and
     * the drawer fragment must be committed before the back-stack listener is added.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registration lets the bus deliver to annotated methods such as refreshToggleDrawerBadge;
        // it is undone in onDestroy.
        RxBus.getDefault().register(this);

        drawerStateSubject = io.reactivex.subjects.PublishSubject.<DrawerState>create().toSerialized();

        drawerContainer = findViewById(R.id.drawer_frag_container);
        drawerLayout = findViewById(R.id.drawer_layout);
        // The drawer starts locked closed; setActionMode and onActionModeFinished unlock it later.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        fragmentContainer = findViewById(R.id.fragment_container);
        promptState = new FragmentTransitions();

        setupHomeDrawerFragment(savedInstanceState);

        // Running the pending add synchronously makes the drawer fragment available right away to
        // the code that follows.
        getSupportFragmentManager().executePendingTransactions();
        getSupportFragmentManager().addOnBackStackChangedListener(this);

        Intent i = getIntent();
        // Only a fresh start handles the preserved intent, so recreation after a configuration
        // change does not start it again.
        if (i != null && null == savedInstanceState) {
            handlePreservedIntent(i);
        }

        registerSsoStateReceiver();

        // Fresh starts are counted only while the prompt can be shown and is enabled;
        // maybeShowCollectPrompt compares this count with 3.
        if(savedInstanceState == null && canShowCollectPrompt() && Pref.collectPromptEnabled.value()){
            Pref.collectPromptLaunches.set(Pref.collectPromptLaunches.value().intValue() + 1);
        }

        // Created here and registered for the collect UI-update action in onResume.
        collectReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                intent.getIntExtra("EXTRA_ITEMS_TO_SAVE", 0);
                intent.getBooleanExtra("EXTRA_ENABLE_BADGE", true);
                CollectManager.getInstance(DrawerAbstractActivity.this).getState().reset();
                throw null;
            }
        };

        privacyPolicyMask = findViewById(R.id.privacy_policy_mask);
        // The mask covers the screen until the policy is agreed; a tap on it brings back the
        // privacy dialog through the same callback type.
        privacyPolicyMask.setVisibility(!com.google.android.exoplayer2.util.UiUtils.isPrivacyPolicyAgreed() ? View.VISIBLE : View.GONE);
        privacyPolicyMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrivacyDialogCallback onPositiveClick = new PrivacyDialogCallback(DrawerAbstractActivity.this);
                //弹窗显示隐私政策
                if (!com.google.android.exoplayer2.util.UiUtils.isPrivacyPolicyAgreed()) {
                    new PrivacyDialog(DrawerAbstractActivity.this, onPositiveClick).show();
                }
            }
        });
        // On every creation the dialog is shown again while the policy is not agreed.
        PrivacyDialogCallback onPositiveClick = new PrivacyDialogCallback(this);
        //弹窗显示隐私政策
        if (!com.google.android.exoplayer2.util.UiUtils.isPrivacyPolicyAgreed()) {
            new PrivacyDialog(this, onPositiveClick).show();
        }
    }

    /**
     * The SSO receiver is unregistered only if it was ever registered; completing the subject
     * sends onComplete to its subscribers before the bus registration is removed.
     */
    @Override
    protected void onDestroy() {
        if(mLocalBroadcastManager != null && ssoStateReceiver != null) {
            mLocalBroadcastManager.unregisterReceiver(ssoStateReceiver);
        }
        drawerStateSubject.onComplete();
        RxBus.getDefault().unregister(this);
        super.onDestroy();
    }


    /**
     * Pairs with the registerReceiver call in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(collectReceiver);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    /**
     * Once an action mode ends, the drawer can be swiped open again.
     */
    @Override
    public void onActionModeFinished(ActionMode mode) {
        super.onActionModeFinished(mode);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    /**
     * The drawer stays closed while an action mode is active.
     */
    @Override
    public void onActionModeStarted(ActionMode mode) {
        super.onActionModeStarted(mode);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * After super stores the mode, the drawer is unlocked only when no mode is set and the device
     * is not a tablet; every other case locks it closed.
     */
    @Override
    public void setActionMode(ActionMode mode) {
        super.setActionMode(mode);
        if (mMode == null  && !TabletUtils.isTablet()) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    @Override
    public void onActionBarHomeIconClicked() {
        super.onActionBarHomeIconClicked();
    }

    /**
     * While the collect prompt is open, back only closes it and marks it shown; the next back
     * press goes to the base class.
     */
    @Override
    public void onBackPressed() {
        if (collectPrompt != null) {
            collectPrompt.close(true);
            collectPrompt = null;
            Pref.collectPromptShown.set(Boolean.TRUE);
            return;
        }
        super.onBackPressed();
    }

    /**
     * The fragment that opened the context menu gets the first chance to handle the item.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (mContextMenuFragment != null) {
            if (mContextMenuFragment.onContextItemSelected(item)) {
                return true;
            }
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Sync events go to both the main fragment and the drawer fragment when present; false is
     * returned in every case.
     */
    @Override
    protected boolean handleSyncEvent(Context context, Intent intent) {
        EvernoteFragment mainFragment = mMainFragment;
        if (mainFragment != null) {
            mainFragment.onFragmentIntent(context, intent);
        }
        if (homeDrawerFragment != null) {
            homeDrawerFragment.onFragmentIntent(context, intent);
        }

        return false;
    }

    /**
     * All four must hold: the account is ready to sync, collect is enabled, the prompt was not yet
     * marked shown, and the collect UI is not already visible.
     */
    private boolean canShowCollectPrompt() {
        return getAccount().isReadyToSync() &&
                ServiceLocator.features().isCollectEnabled() &&
                !Pref.collectPromptShown.value() &&
                !CollectManager.getInstance(this).getState().isVisible();
    }

    /** Replaces the activity's Collect prompt (null once it is gone). */
    static void resetCollectPrompt(DrawerAbstractActivity activity, CollectPrompt prompt) {
        activity.collectPrompt = prompt;
    }

    /**
     * The guard is checked again here because the prompt is shown after a delay, during which the
     * state can change; the shown event is tracked before the prompt is built and displayed.
     */
    static void showCollectPrompt(final DrawerAbstractActivity activity) {
        if (activity.collectPrompt == null && activity.canShowCollectPrompt()) {
            CollectManager.getInstance(activity).track(new CollectEvent("fle_popover", "shown"));
            final CollectPrompt.SkittlePromptBuilder builder = new CollectPrompt.SkittlePromptBuilder(activity);
            builder.setHeaderViewProvider(new DrawerHeaderViewProvider(activity));
            builder.setBackgroundColor(R.color.new_evernote_green);
            builder.setCanceledOnTouchOutside(true);
            builder.setLayoutRes(R.layout.fle_prompt_collect);
            builder.setPromptCallback(new CollectPromptListener(activity));
            activity.collectPrompt = builder.build();
            activity.collectPrompt.show();
        }
    }

    @Override
    public void onActiveAccountChanged(@NonNull final AbstractAccount account) {
        if (account.isValid()) {
            registerSsoStateReceiver();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onResume() {
        // testMode is reset on each resume, so the delayed launch in onStop runs only if the flag
        // is set again after this point.
        super.onResume();

        Evernote.testMode = false;

        EvernoteGCM.getInstance().updateRegistration(this);
        // Registration here is paired with onPause, so broadcasts are received only while the
        // activity is resumed.
        registerReceiver(collectReceiver, new IntentFilter("com.evernote.collect.ACTION_UPDATE_UI"));

    }

    @Override
    public void onStart() {
        super.onStart();
        disposables = new CompositeDisposable();
        // Only Ready and Pending states reach the consumer; every other collect state is filtered
        // out.
        final Observable<CollectState> collectStates = CollectManager.getInstance(this)
                .getEvents()
                .filter(new Predicate<CollectState>() {
                    @Override
                    public boolean test(CollectState evernoteCollectState) throws Exception {
                        return evernoteCollectState instanceof CollectState.Ready
                                || evernoteCollectState instanceof CollectState.Pending;
                    }
                });
        final Consumer<CollectState> collectStateReceiver = new Consumer<CollectState>() {
            @Override
            public void accept(CollectState collectState) throws Exception {
                // ready and pending states need no handling here
            }
        };
        final Consumer<Throwable> errorHandler = Functions.ON_ERROR_MISSING;
        final Action emptyAction = Functions.EMPTY_ACTION;
        final Disposable collectEventSubscription = collectStates.subscribe(collectStateReceiver, errorHandler,
                emptyAction, Functions.emptyConsumer());
        disposables.add(collectEventSubscription);

        // startWith emits the current pref value first and distinctUntilChanged then passes only
        // real changes, so a repeated value is not delivered twice.
        disposables.add(Pref.collectEvents.observe().startWith(Pref.collectEvents.value()).distinctUntilChanged().subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean enabled) throws Exception {
                // value changes need no handling here
            }
        }, errorHandler, emptyAction, Functions.emptyConsumer()));
    }

    /**
     * The subscriptions are disposed before the base onStop. If testMode was set, an education
     * screen is started 2000 ms later with FLAG_ACTIVITY_NEW_TASK, since the stopped activity may
     * no longer be in front.
     */
    @Override
    protected void onStop() {
        disposables.dispose();
        disposables = null;
        if (Evernote.testMode) {
            Evernote.testMode = false;

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent i = new Intent();
                    i.setClass(DrawerAbstractActivity.this, ClipperEducationDialogActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                }
            }, 2000L);
        }
        super.onStop();
    }

  @Override
  public HelpChecklistManager.TutorialStep loadTutorialStep(HelpChecklistManager.TutorialStepType stepType, final Bundle userSuppliedDataParams) {
    // Null means the step cannot be loaded, because the drawer is missing or the activity is
    // exiting or finishing.
    if (drawerLayout == null || isExited() || isFinishing() == true) {
      LOG.errorWithThrowable("Couldn't load tutorial step", null);
      return null;
    }

    switch (stepType) {
      case OPEN_DRAWER:
        // Each step checks again in perform because it can run later, after the activity has begun
        // to exit.
        HelpChecklistManager.TutorialStep openDrawerStep = new HelpChecklistManager.TutorialStep(stepType, null, null) {
          @Override
          public void perform() {
            if (isExited() || isFinishing() == true) {
              return;
            }
            // The milestone is tracked, the drawer opened, and complete() reports the step as
            // done.
            Tracker.trackEvent("tour", "Milestone", "drawerOpened", 0L);
            DrawerAbstractActivity.this.openDrawer();
            complete();
          }
        };
        return openDrawerStep;

      case CLOSE_DRAWER:
        HelpChecklistManager.TutorialStep closeDrawerStep = new HelpChecklistManager.TutorialStep(stepType, null, null) {
          @Override
          public void perform() {
            if (isExited() || isFinishing() == true) {
              return;
            }

            DrawerAbstractActivity.this.closeDrawer();
            Tracker.trackEvent("tour", "Milestone", "drawerClosed", 0L);
            complete();
          }
        };
        return closeDrawerStep;
      case SWITCH_ACCOUNTS_TIP:
        // Returns null when the tip is no longer wanted, for example after the flag was marked or
        // with only one account.
        if (!shouldShowAccountSwitchTip()) {
          return null;
        }
        HelpChecklistManager.TutorialStep switchAccountStep = new HelpChecklistManager.TutorialStep(stepType, null, null) {
            @Override
            public void perform() {
                if (isExited() || isFinishing()) {
                    return;
                }
                // The flag is marked before the tip is built, so the tip is not offered again even
                // if building fails.
                HelpFlags.ACCOUNT_SWITCH_SHOWN.markShown();
                // The tip points at the personal avatar when the account is invalid and at the
                // business avatar background otherwise.
                int id = getAccount().isInvalid() ? R.id.sub_avatar_personal : R.id.sub_avatar_business_background;
                final AccountSwitchListener listener = new AccountSwitchListener(id);
                final CollectPrompt.SkittlePromptBuilder builder = new CollectPrompt.SkittlePromptBuilder(DrawerAbstractActivity.this);
                builder.setAnchorId(id);
                builder.setTitleRes(R.string.account_switch_tip_title);
                builder.setMessageRes(R.string.account_switch_tip_message);
                builder.setArrow(true);
                builder.setAccentColor(ThemeUtils.getColor(DrawerAbstractActivity.this, R.attr.accentGreen));
                builder.setDismissOnTouch(true);
                builder.setPromptCallback(listener);
                builder.setDismissCallback(listener);
                // The built tip is stored so onDrawerClosed and the listener can close or clear
                // it.
                accountSwitchTooltip = builder.buildTooltip();
            }
        };
        return switchAccountStep;
      case MSG_OB_TO_THREAD:
        HelpChecklistManager.TutorialStep obToThreadStep = new HelpChecklistManager.TutorialStep(stepType, null, null) {
            @Override
            public void perform() {
                if (isExited() || isFinishing()) {
                    return;
                }
                // The thread screen is started only when the launching intent carries invite info;
                // complete() runs either way.
                if (getIntent() != null && getIntent().hasExtra("MSG_INVITE_INFO_EXTRA")) {
                    MessageInviteInfo inviteInfo = getIntent().getParcelableExtra("MSG_INVITE_INFO_EXTRA");
                    Intent i = new Intent();
                    i.setClass(DrawerAbstractActivity.this, EldarenMainActivity.class);

                    i.putExtra("FRAGMENT_ID", 3750);
                    // A thread id of -1 means no thread to select, so the list is shown instead.
                    if (inviteInfo.mThreadId != -1L) {
                        LOG.debugWithThrowable("loadTutorialStep/MSG_OB_TO_THREAD - inviteInfo.mThreadId = " + inviteInfo.mThreadId, null);
                        i.putExtra("EXTRA_AUTO_SELECT_THREAD_ID", inviteInfo.mThreadId);
                    } else {
                        LOG.debugWithThrowable("loadTutorialStep/MSG_OB_TO_THREAD - inviteInfo.mThreadId = -1; defaulting to showing thread list", null);
                    }
                    i.putExtra("MSG_INVITE_INFO_EXTRA", inviteInfo);
                    startActivity(i);
                    overridePendingTransition(R.anim.fade_in_fast, 0);
                }
                complete();
            }
        };
        return obToThreadStep;
    }

    // Step types not listed above yield no step.
    return null;
  }

    /**
     * Auto-opens the skittle and notebook for the main fragment if the intent asks for it.
     *
     * @param intent
     */
    protected void autoOpenSkittle(@Nullable Intent intent) {
        // Uses the current main fragment, which may be null; the callee logs and returns in that
        // case.
        autoOpenSkittleAndNotebook(intent, mMainFragment);
    }

    /**
     * Opens the skittle and/or a notebook automatically as requested by the intent extras.
     */
    protected void autoOpenSkittleAndNotebook(@Nullable Intent intent, @Nullable final Fragment fragment) {
        // Reads three extras: AUTO_OPEN_SKITTLE_EXTRA, AUTO_OPEN_NOTEBOOK_NAME and
        // AUTO_OPEN_NOTEBOOK_WITH_SKITTLE. Without an intent or fragment it logs and returns.
        if (intent == null) {
            LOG.warnWithThrowable("autoOpenSkittleAndNotebookIfNeeded - intent is null; aborting", null);
            return;
        }

        if (fragment == null) {
            LOG.warnWithThrowable("autoOpenSkittleAndNotebookIfNeeded - fragment is null; aborting", null);
            return;
        }

        final boolean shouldOpenSkittle = intent.getBooleanExtra("AUTO_OPEN_SKITTLE_EXTRA", false);
        final String notebookName = intent.getStringExtra("AUTO_OPEN_NOTEBOOK_NAME");

        final boolean shouldOpenNotebook = !TextUtils.isEmpty(notebookName);
        final boolean shouldOpenNotebookWithSkittle = intent.getBooleanExtra("AUTO_OPEN_NOTEBOOK_WITH_SKITTLE", false);

        // Holds the follow-up work: opening the skittle and starting the OpenSkittles tutorial. It
        // runs either after the notebook opens or straight from the finally block.
        final Runnable r = new Runnable() {
            @Override
            public void run() {
                if (shouldOpenSkittle) {
                    try {
                        // For a note list the opening is posted 200 ms later on the fragment's own
                        // handler, wrapped in a FragmentRunnable; notebook fragments get their
                        // skittle provider set instead.
                        if (fragment instanceof NoteListFragment) {
                            NoteListFragment noteListFragment = (NoteListFragment) fragment;
                            AutoOpenSkittleRunnable openSkittle = new AutoOpenSkittleRunnable(noteListFragment);
                            noteListFragment.mHandler.postDelayed(
                                    new EvernoteFragment.FragmentRunnable(noteListFragment, openSkittle), 200L);
                        } else if (fragment instanceof NotebookFragment) {
                            ((NotebookFragment) fragment).setSkittlesProvider();
                        } else {
                            LOG.warnWithThrowable("autoOpenSkittleImpl - invalid fragment type to auto-open skittle", null);
                        }
                    } catch (Exception e) {
                        LOG.errorWithThrowable("autoOpenSkittleImpl - exception thrown auto-opening skittle: ", e);
                    }
                }

                // The tutorial starts even when the skittle was not opened in this run.
                if (shouldOpenNotebookWithSkittle) {
                    TutorialManager.INSTANCE.startTutorial(getAccount(), TutorialManager.TutorialId.OpenSkittles);
                }
            }
        };


        // The finally block runs r exactly when the notebook path was not taken, including both
        // early returns. Example: no notebook name, so return, and finally runs r once; with a
        // name and a notebook fragment the flag is set and r goes to autoOpenNotebook as its
        // callback instead.
        boolean hasOpenedNotebook = false;
        try {
            if (!shouldOpenNotebook) {
                // nothing more to do
                return;
            } else if (!(fragment instanceof NotebookFragment)) {
                LOG.warnWithThrowable("autoOpenSkittleAndNotebookIfNeeded - invalid fragment type to auto-open notebook", null);
                return;
            }

            // If we should also open a notebook, do so
            hasOpenedNotebook = true;
            ((NotebookFragment) fragment).autoOpenNotebook(notebookName, 0 /* delay */, r);
        } catch (Exception e) {
            LOG.errorWithThrowable("autoOpenSkittleAndNotebookIfNeeded - exception thrown auto-opening notebook: ", e);
        } finally {
            if (!hasOpenedNotebook) {
                r.run();
            }
        }
    }

    @RxBusSubscribe
    @Keep
    public void refreshToggleDrawerBadge(WebSocketBadgeBean bean) {
    }
}
