/*
 * Lists the signed-in accounts in a RecyclerView and returns the chosen one to the caller as an
 * activity result. Bit flags in the EXTRA_SHOW_MODE extra choose the short or full layout, whether
 * the intent's current account is highlighted, and whether rows show usernames. On a first
 * creation every account must resolve a database path; if one does not, or nobody is logged in,
 * the activity finishes at once. An account flagged invalid with no default business notebook is
 * first sent to DefaultBusinessNotebookActivity and held in mPendingResult until that screen
 * returns.
 */
package com.evernote.ui;

import android.content.Intent;
import android.graphics.Outline;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.android.state.State;
import com.evernote.client.AbstractAccount;
import com.evernote.client.AccountManager;
import com.evernote.client.AccountStateSaver;
import com.evernote.client.AccountUtils;
import com.evernote.client.AppAccountInfo;
import com.evernote.provider.AccountDbHelper;
import com.evernote.ui.avatar.AvatarImageView;
import com.evernote.util.ServiceLocator;
import com.evernote.util.ToastUtils;
import com.obnevio.eldaren.R;

import errors.DbFileException;
import logging.TaggedLogger;
import views.InflaterUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lets the user choose from multiple accounts.
 */
public class AccountPickerActivity extends EvernoteActivity {

    private static final TaggedLogger logger = TaggedLogger.forClass(AccountPickerActivity.class);

    //******************************************************************************************************************
    //
    // Extras sent in to this activity via intents
    //
    //******************************************************************************************************************

    private static final String EXTRA_SHOW_MODE = "EXTRA_SHOW_MODE";

    //******************************************************************************************************************
    //
    // Values used for EXTRA_SHOW_MODE
    //
    //******************************************************************************************************************

    static final int SHOW_MODE_SHORT = 1 << 0;
    /**
     * The flags share one int and each is tested with a bitwise AND, so several can be set
     * together.
     */
    static final int SHOW_MODE_DEFAULT_BUSINESS_FLAG = 1 << 1;
    static final int SHOW_MODE_CURRENT_ACCOUNT = 1 << 2;

    //******************************************************************************************************************
    //
    // Class members
    //
    //******************************************************************************************************************

    private int showMode = 12;
    protected final AccountManager accountManager = ServiceLocator.accountManager();
    /**
     * Set only when SHOW_MODE_CURRENT_ACCOUNT is on. While it is null, no row is marked selected.
     */
    protected AbstractAccount currentAccount;

    /**
     * Kept through the state saver so the account waiting on the business notebook screen survives
     * the activity being recreated.
     */
    @State(AccountStateSaver.class)
    protected AbstractAccount mPendingResult;

    //******************************************************************************************************************
    //
    // Activity Lifecycle
    //
    //******************************************************************************************************************

    @Override
    protected boolean isPinLockable() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back cancels: a null account finishes with RESULT_CANCELED.
        finishWithAccount(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Request code 1 is the one finishWithAccount uses when it starts
            // DefaultBusinessNotebookActivity.
            case 1:
                if (resultCode == RESULT_OK && mPendingResult != null) {
                    // The held account goes back through finishWithAccount, which rechecks the
                    // notebook condition before returning it.
                    finishWithAccount(mPendingResult);
                } else {
                    // A cancel, or no held account, clears the pending value and leaves the picker
                    // open for another choice.
                    mPendingResult = null;
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without the extra the default 12 stays, which is 8 | 4. Only 4,
        // SHOW_MODE_CURRENT_ACCOUNT, is a defined flag, so the full layout is used and the current
        // account is highlighted.
        showMode = getIntent().getIntExtra(EXTRA_SHOW_MODE, showMode);
        setContentView(isShortMode() ? R.layout.account_picker_short : R.layout.account_picker);

        if ((showMode & SHOW_MODE_CURRENT_ACCOUNT) != 0) {
            // This can be null when the intent carries no account.
            currentAccount = accountManager.getAccountFromIntent(getIntent());
        }

        if (!ServiceLocator.accountManager().isLoggedIn()) {
            // Passing mPendingResult means a null value cancels, while a held account is returned
            // or sent on to the notebook screen.
            finishWithAccount(mPendingResult);
            return;
        }

        // The database check runs only on a first creation, not when the activity is rebuilt from
        // saved state.
        if (savedInstanceState == null) {
            // Every account must have a database file before the picker is shown.
            boolean foundDatabase = true;
            Comparator<AbstractAccount> comparator = AccountUtils.ACCOUNT_COMPARATOR;
            Collection<AppAccountInfo> accounts = AccountUtils.getAccounts(ServiceLocator.accountManager().getAllAccounts());
            for (AppAccountInfo account : accounts) {
                String file = null;
                try {
                    // A DbFileException leaves file null, which ends the picker below. An
                    // IOException only skips that account after a toast.
                    file = AccountDbHelper.getDbFilePath(this, account);
                } catch (DbFileException e) {
                    logger.errorWithThrowable(e, null);
                } catch (IOException io) {
                    logger.errorWithThrowable(io, null);
                    ToastUtils.showText("Error while fetching database path", Toast.LENGTH_LONG);
                    continue;
                }

                if (file == null) {
                    String msg = account.getAccountType() + " does NOT have a database";
                    logger.errorWithThrowable(msg, null);
                    ToastUtils.showText(msg, Toast.LENGTH_LONG);
                    // The loop stops at the first account without a database, so later accounts
                    // are not checked.
                    foundDatabase = false;
                    break;
                }
            }

            if (!foundDatabase) {
                // Nothing is restored on a first creation, so mPendingResult is still null here
                // and the picker finishes with RESULT_CANCELED.
                finishWithAccount(mPendingResult);
                return;
            }
        }

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        final AccountAdapter adapter = new AccountAdapter();

        final RecyclerView recyclerView = findViewById(R.id.recycler_view);
        // Tells RecyclerView that adapter changes never alter its own size, so it can skip
        // relayout of itself.
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        //
        // Outline provider that slightly modifies the Shadow.
        // This only applies to the regular version (not short).
        //
        if (!isShortMode()) {
            findViewById(R.id.title_divider).setVisibility(View.GONE); // Hide the divider.

            final View titleView = findViewById(R.id.title);
            final ViewOutlineProvider outlineProvider = new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    // The rectangle runs from -100 to width + 200 across and from -100 to the
                    // view's height down. Only the bottom edge therefore lines up with the view,
                    // and the other edges sit outside it.
                    outline.setRect(-100, -100, view.getWidth() + 200, view.getHeight());
                }
            };

            titleView.setOutlineProvider(outlineProvider);
        }
    }

    private boolean isShortMode() {
        return (showMode & SHOW_MODE_SHORT) != 0;
    }

    /**
     * Static access to the outer showMode. When the flag is set, rows show the username and hide
     * the business name.
     */
    static boolean hasBusinessFlag(AccountPickerActivity activity) {
        return (activity.showMode & SHOW_MODE_DEFAULT_BUSINESS_FLAG) != 0;
    }

    protected void finishWithAccount(@Nullable AbstractAccount account) {
        // All four conditions must hold for the detour: a non-null account, flagged invalid, with
        // an empty default business notebook GUID, and the SKIP_DEFAULT_BUSINESS_NOTEBOOK test
        // setting off.
        if (account != null && account.isInvalid() && TextUtils.isEmpty(account.getAccountInfo().getDefaultBusinessNotebookGuid()) && !Pref.ABTestSettings.SKIP_DEFAULT_BUSINESS_NOTEBOOK.value()) {
            // Ask for a default business notebook if it is not set.
            mPendingResult = account;
            Intent intent = new Intent(this, DefaultBusinessNotebookActivity.class);
            ServiceLocator.accountManager().putAccountInIntent(intent, account);
            // The result comes back to the request-code-1 case in onActivityResult.
            startActivityForResult(intent, 1);
        } else if (account == null) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            Intent intent = new Intent();
            // The caller reads the chosen account back from this result intent.
            accountManager.putAccountInIntent(intent, account);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Both the short and the full item layouts must contain all five ids, because every view found
     * here is used during binding.
     */
    protected class AccountViewHolder extends RecyclerView.ViewHolder {
        protected final View containerView;
        protected final AvatarImageView avatarView;
        protected final View businessBadge;
        protected final TextView nameView;
        protected final TextView businessNameView;

        protected AccountViewHolder(View view) {
            super(view);
            containerView = view.findViewById(R.id.account_picker_item_container);
            avatarView = view.findViewById(R.id.avatar);
            businessBadge = view.findViewById(R.id.business_badge);
            nameView = view.findViewById(R.id.user_name);
            businessNameView = view.findViewById(R.id.business_name);
        }
    }

    protected class AccountAdapter extends RecyclerView.Adapter {
        final AccountPickerActivity outer = AccountPickerActivity.this;

        /**
         * A private copy, sorted once in the constructor with ACCOUNT_COMPARATOR, so rows keep a
         * fixed order across rebinding.
         */
        private List<AbstractAccount> accounts = new ArrayList<>(accountManager.getAccounts(false));

        public AccountAdapter() {
            Collections.sort(accounts, AccountUtils.ACCOUNT_COMPARATOR);
        }

        @Override
        public int getItemCount() {
            return accounts.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The view type doubles as the layout resource id, which onCreateViewHolder inflates
            // directly.
            return isShortMode() ? R.layout.account_picker_short_item : R.layout.account_picker_item;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final AccountViewHolder h = (AccountViewHolder) holder;
            final AbstractAccount account = accounts.get(position);
            final AppAccountInfo info = account.getAccountInfo();
            AccountUtils.getAccountKey(account);

            if (AccountPickerActivity.hasBusinessFlag(AccountPickerActivity.this)) {
                h.nameView.setText(info.getUsername());
            } else {
                h.nameView.setText(info.getDisplayName());
            }

            // AbstractAccount.equals decides the highlight. When currentAccount is null, no row is
            // selected.
            final boolean selected = currentAccount != null && currentAccount.equals(account);
            h.containerView.setSelected(selected);

            // A fresh listener per bind captures the account now at this position, because holders
            // are reused for other rows.
            final AccountAdapterClickListener listener = new AccountAdapterClickListener(this, account);
            h.containerView.setOnClickListener(listener);

            // Invalid accounts show the business badge instead of an avatar. They also show the
            // business name unless the business flag is set.
            if (account.isInvalid()) {
                h.avatarView.setVisibility(View.GONE);
                h.businessBadge.setVisibility(View.VISIBLE);
                if (AccountPickerActivity.hasBusinessFlag(AccountPickerActivity.this)) {
                    h.businessNameView.setVisibility(View.GONE);
                } else {
                    h.businessNameView.setVisibility(View.VISIBLE);
                    h.businessNameView.setText(info.getBusinessName());
                }
            } else {
                // Every visibility is set in both branches because a recycled holder may last have
                // shown the other kind of row.
                h.avatarView.setVisibility(View.VISIBLE);
                h.businessBadge.setVisibility(View.GONE);
                h.businessNameView.setVisibility(View.GONE);
                h.avatarView.setAccount(account);
                h.avatarView.loadAvatar(info.getAvatarUrl());
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // viewType is the layout id chosen in getItemViewType.
            final View view = InflaterUtils.inflate(parent, viewType, parent, false);
            return new AccountViewHolder(view);
        }
    }

    public static final class IntentBuilder {
        /**
         * Built from the application context, so no Activity is needed to create this intent.
         */
        private final Intent intent = new Intent(Evernote.getAppContext(), AccountPickerActivity.class);

        public IntentBuilder() {

        }

        public Intent build() {
            // Returns the same Intent object each time, so a later setAccount call on this builder
            // still changes an intent already built.
            return intent;
        }

        public IntentBuilder setAccount(@Nullable AbstractAccount account) {
            // The builder sets no show mode, so the default includes SHOW_MODE_CURRENT_ACCOUNT.
            // onCreate therefore reads this account back and highlights its row.
            ServiceLocator.accountManager().putAccountInIntent(intent, account);
            return this;
        }
    }
}
