package com.evernote.client;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.state.Bundler;
import com.evernote.util.ServiceLocator;

/**
 * Saves an account into a Bundle by its account key (AccountUtils.getAccountKey) and finds it again
 * by that key when restored.
 */
public class AccountStateSaver implements Bundler<AbstractAccount> {

    @Override
    public void put(@NonNull String key, @NonNull AbstractAccount value, @NonNull Bundle bundle) {
        bundle.putInt(key, AccountUtils.getAccountKey(value));
    }

    @Nullable
    @Override
    public AbstractAccount get(@NonNull String key, @NonNull Bundle bundle) {
        return bundle.containsKey(key) ? ServiceLocator.accountManager().getAccount(bundle.getInt(key)) : null;
    }
}
