package com.evernote.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.evernote.Evernote;
import com.evernote.android.state.State;
import com.evernote.android.state.StateSaver;
import com.evernote.client.AbstractAccount;
import com.evernote.client.AccountStateSaver;
import com.evernote.client.AccountUtils;
import com.evernote.util.ServiceLocator;
import com.evernote.util.ViewUtils;

import io.reactivex.disposables.Disposable;

import lifecycle.ActivityLifecycleBinder;
import logging.TaggedLogger;
import io.reactivex.internal.functions.Functions;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;

/**
 * Tracks the active account of an Activity and notifies the Activity and all of its fragments which implement
 * {@link AccountChangeListener} when the active account changes.
 * <p>
 * Plugin relies on {@link StateSaver} and {@link State} annotation to persist the active account information via
 * bundles.
 *
 * @param <A> Activity which needs to be linked to the account switcher behavior. Activity additionally needs to
 *            implement {@link AccountHost}
 */
public class AppAccountProviderPlugin<A extends Activity & AppAccountProviderPlugin.AccountHost> {

    protected final static TaggedLogger logger = TaggedLogger.forClass(AppAccountProviderPlugin.class);

    /**
     * The account host activity; it indicates whether plugin should listen to account changes.
     */
    private final A activity;

    /***
     * Currently active account of this activity.
     */
    @State(AccountStateSaver.class)
    @NonNull
    AbstractAccount mAccount;
    /**
     * Account key of {@link #mAccount}.
     */
    @State
    int mAccountId;
    /**
     * Account key of the account manager's default account when it was last checked.
     */
    @State
    int mActiveAccountId;

    /**
     * Non-null and not disposed means a subscription is live; see subscribeToAccountChanges.
     */
    private Disposable accountSubscription;

    /**
     * @param activity Activity for which we need to provide a linked account switching behavior.
     */
    public AppAccountProviderPlugin(A activity) {
        this.activity = activity;

        // Seeds mAccount with the default account so the equals calls below never see null, with
        // mAccountId kept in step.
        mAccountId = AccountUtils.getAccountKey(mAccount = ServiceLocator.accountManager().getAccount());

        // Registered here, so the plugin must be built before the host activity is created, or
        // onActivityCreated is missed.
        Application application = resolveApplication(this);

        // unregistered in onActivityDestroyed
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    static Application resolveApplication(AppAccountProviderPlugin thiz) {
        Application application = thiz.activity.getApplication();
        // getApplication is null until the activity is attached, e.g. when the plugin is built
        // from a field initializer. The app context is used instead.
        if (application == null) {
            application = (Application) Evernote.getAppContext();
        }

        return application;
    }

    /**
     * Forces listener notification for the given account.
     */
    static void reactivateAccount(AppAccountProviderPlugin thiz, AbstractAccount account) {
        thiz.setActiveAccount(account, true);
    }

    static void subscribeToAccountChanges(AppAccountProviderPlugin thiz) {
        // Hosts that don't listen never subscribe. A live subscription turns the repeat calls from
        // create, start and resume into no-ops.
        if (!((AccountHost) thiz.activity).isListeningToAccountChanges()) {
            return;
        }
        // already subscribed
        if (thiz.accountSubscription != null && !thiz.accountSubscription.isDisposed()) {
            return;
        }
        // Syncs from the intent against the old default snapshot before the snapshot is refreshed
        // below.
        thiz.updateAccountFromIntent(thiz.activity.getIntent());

        thiz.mActiveAccountId = AccountUtils.getAccountKey(ServiceLocator.accountManager().getAccount());
        // Bound to the activity lifecycle. Once it is disposed, the next start or resume
        // subscribes again.
        thiz.accountSubscription = ServiceLocator
                .accountManager()
                .observeAccountChanges()
                .compose(ActivityLifecycleBinder.bind(thiz.activity))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AppAccountProviderConsumer(thiz), Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer());
    }

    /**
     * Updates the active account to the account provided in this intent or to the default account.
     *
     * @param intent Intent from which account can be satisfied.
     */
    private void updateAccountFromIntent(Intent intent) {
        // Hosts that don't listen never change accounts from intents.
        if (!activity.isListeningToAccountChanges()) {
            return;
        }
        AbstractAccount intentAccount = ServiceLocator.accountManager().getAccountFromIntent(intent);

        // Cases are checked in order. A different account in the intent wins. With no intent
        // account, a current account other than the default switches to the default. Otherwise a
        // change in the default's key since the last snapshot switches to the default.
        // mActiveAccountId is not refreshed here.
        if (intentAccount != null && !mAccount.equals(intentAccount)) {
            // The intent carries a different account - switch to it.
            setActiveAccount(intentAccount, true);
        } else {
            // Otherwise fall back to the account manager's default account.
            AbstractAccount defaultAccount = ServiceLocator.accountManager().getAccount();
            if (intentAccount == null && !mAccount.equals(defaultAccount)) {
                setActiveAccount(defaultAccount, true);
            } else if (mActiveAccountId != AccountUtils.getAccountKey(defaultAccount)) {
                // The account manager's default account changed since it was last checked.
                setActiveAccount(defaultAccount, true);
            }
        }
    }

    private final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

        private boolean isTargetActivity(Activity activity) {
            return activity == AppAccountProviderPlugin.this.activity;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            if (isTargetActivity(activity)) {
                final Intent intent = AppAccountProviderPlugin.this.activity.getIntent();
                // On a fresh start, snapshot the default key and adopt the intent's account or the
                // default, without notifying components.
                if (savedInstanceState == null) {
                    mActiveAccountId = AccountUtils.getAccountKey(ServiceLocator.accountManager().getAccount());
                    setAccount(ServiceLocator.accountManager().getAccountFromIntent(intent), false);
                } else {
                    // Restores mAccount, mAccountId and mActiveAccountId as saved in
                    // onActivitySaveInstanceState.
                    StateSaver.restoreInstanceState(AppAccountProviderPlugin.this, savedInstanceState);
                    if (mAccountId != AccountUtils.getAccountKey(mAccount)) {
                        final Handler handler = new Handler(Looper.getMainLooper());
                        // Posted to the main looper so it runs after creation finishes, and only
                        // if the host still listens and isn't finishing.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Activate the account that was in the bundle
                                if (AppAccountProviderPlugin.this.activity.isListeningToAccountChanges()
                                        && !AppAccountProviderPlugin.this.activity.isFinishing()) {
                                    reactivateAccount(AppAccountProviderPlugin.this, mAccount);
                                }
                            }
                        });
                    }
                    // mAccount equals itself here, so this only writes it into the intent when the
                    // intent lacks it.
                    setAccount(mAccount, false);
                }
                // Subscribes last so the intent check sees the restored state.
                subscribeToAccountChanges(AppAccountProviderPlugin.this);
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            if (isTargetActivity(activity)) {
                subscribeToAccountChanges(AppAccountProviderPlugin.this);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (isTargetActivity(activity)) {
                subscribeToAccountChanges(AppAccountProviderPlugin.this);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
        }


        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            if (isTargetActivity(activity)) {
                StateSaver.saveInstanceState(AppAccountProviderPlugin.this, outState);
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (isTargetActivity(activity)) {
                // Pairs with the registration in the constructor. Without it the application would
                // keep the plugin and its activity reachable.
                resolveApplication(AppAccountProviderPlugin.this).unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            }
        }
    };

    @SuppressLint("RestrictedApi")
    private void notifyFragments(@Nullable FragmentManager fm, @NonNull final AbstractAccount account, @NonNull StringBuilder sb) {
        // A null manager or an empty fragment list ends the recursion.
        if (fm == null) {
            return;
        }

        List<Fragment> fragments = fm.getFragments();
        if (fragments == null || fragments.isEmpty()) {
            return;
        }
        // Depth-first: each fragment is notified before its children, and sb collects the notified
        // class names for the debug log.
        for (Fragment f : fragments) {
            if (f instanceof AccountChangeListener) {
                sb.append(", ").append(f.getClass().getName());
                ((AccountChangeListener) f).onActiveAccountChanged(account);
            }
            // notify child fragments too
            notifyFragments(ViewUtils.getChildFragmentManagerSafe(f), account, sb);
        }
    }

    /**
     * Notifies the activity and its fragments that the account has changed.
     *
     * @param account        The new account to render.
     * @param shouldUpdateUi Whether any component should be notified.
     */
    private void notifyComponents(@NonNull final AbstractAccount account, boolean shouldUpdateUi) {
        if (shouldUpdateUi) {
            final StringBuilder sb = new StringBuilder(activity.getClass().getName());

            ((AccountChangeListener) activity).onActiveAccountChanged(account);
            if (activity instanceof AppCompatActivity) {
                notifyFragments(((AppCompatActivity) activity).getSupportFragmentManager(), account, sb);
            }
            logger.debugWithThrowable("notifyComponents, notified " + sb, null);
        } else {
            logger.debugWithThrowable("notifyComponents, shouldUpdateUi is false, notify no component about account "
                    + account, null);
        }
    }

    final void setActiveAccount(@NonNull final AbstractAccount account, boolean shouldUpdateUi) {
        logger.debugWithThrowable("onActiveAccountChanged, new active account = " + account, null);
        setAccount(account, shouldUpdateUi);
    }

    public Intent attachAccountToIntent(Intent intent) {
        // Fills in the account only when EXTRA_ACCOUNT_ID is missing or 0. A null intent comes
        // back as null.
        if (intent != null && intent.getIntExtra("EXTRA_ACCOUNT_ID", 0) == 0) {
            ServiceLocator.accountManager().putAccountInIntent(intent, mAccount);
        }
        return intent;
    }

    public void handleNewIntent(Intent intent) {
        updateAccountFromIntent(intent);
    }


    /**
     * The fields and the intent are updated before listeners run. An equal account never notifies
     * and only patches the intent when it lacks the account.
     */
    public synchronized void setAccount(@NonNull final AbstractAccount account, boolean shouldUpdateUi) {
        final Intent intent = activity.getIntent();
        // Only notify components when the account changed
        if (!mAccount.equals(account)) {
            mAccount = account;
            mAccountId = AccountUtils.getAccountKey(account);
            ServiceLocator.accountManager().putAccountInIntent(intent, mAccount);
            notifyComponents(account, shouldUpdateUi);
        } else if (ServiceLocator.accountManager().needsAccountInIntent(intent, mAccount)) {
            // Patch missing account info
            ServiceLocator.accountManager().putAccountInIntent(intent, mAccount);
        }
    }

    /**
     * Active account changes. Implement this interface if you need to listen for account changes for
     * the host activity, or child fragment.
     */
    public interface AccountChangeListener {

        /**
         * On active account changed. It will only be called if newAccount is not equal to the current one.
         *
         * @param newAccount the new account
         */
        void onActiveAccountChanged(@NonNull AbstractAccount newAccount);
    }

    /**
     * This interface indicates that plugin is installed onto an Activity which tracks an active account.
     */
    public interface AccountHost extends AccountChangeListener {

        /**
         * Whether we should listen to the account changes.
         *
         * @return true we listen for changes, otherwise it's false.
         */
        boolean isListeningToAccountChanges();

        /***
         *
         * @return Account that is currently active in this Activity.
         */
        @NonNull
        AbstractAccount getAccount();
    }
}
