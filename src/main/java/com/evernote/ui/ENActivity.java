package com.evernote.ui;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.evernote.client.AbstractAccount;

/**
 * Base activity that tracks its active account through {@link AppAccountProviderPlugin}.
 */
public class ENActivity extends AppCompatActivity implements AppAccountProviderPlugin.AccountHost, ExitableHost {

    /**
     * Built with the activity, so it registers its lifecycle callbacks before onCreate.
     */
    protected final AppAccountProviderPlugin<ENActivity> accountPlugin = new AppAccountProviderPlugin<>(this);

    private boolean exited;

    @Override
    public boolean isListeningToAccountChanges() {
        return true;
    }

    @NonNull
    @Override
    public AbstractAccount getAccount() {
        return accountPlugin.mAccount;
    }

    /**
     * Makes the given account the active one of this activity.
     *
     * @param shouldUpdateUi whether the activity and its fragments are notified when it changed
     */
    public void setAccount(@NonNull AbstractAccount account, boolean shouldUpdateUi) {
        accountPlugin.setAccount(account, shouldUpdateUi);
    }

    @Override
    public void onActiveAccountChanged(@NonNull AbstractAccount newAccount) {
    }

    /**
     * @return true once the activity is finishing or destroyed
     */
    public boolean isExited() {
        return exited || isFinishing();
    }

    @Override
    public Activity self() {
        return this;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        accountPlugin.handleNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        exited = true;
        super.onDestroy();
    }
}
