package com.evernote.ui;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;

import com.evernote.android.plurals.PluralFormatter;
import com.evernote.client.AbstractAccount;
import com.evernote.util.Features;
import com.evernote.util.ServiceLocator;
import com.obnevio.eldaren.R;
import com.obnevio.notebook.activity.NotebookActivity;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import logging.TaggedLogger;
import tiers.ServiceLevel;

/**
 * Notebook settings of the account. The "notebooks" row tells how many notebooks the account has
 * and the size of their notes, and opens the notebook list (of the primary account, for a business
 * account). The "offline_notebooks" row tells the same of the notebooks kept offline and opens the
 * list to pick them, or, when the account's tier has no offline notebooks, the premium prompt.
 */
public class NotebooksPreferenceFragment extends EvernotePreferenceFragment {

    public static final TaggedLogger LOGGER = TaggedLogger.forClass(NotebooksPreferenceFragment.class);

    PluralFormatter pluralFormatter;

    /** The "notebooks" row. */
    Preference summaryPreference;

    /** The "offline_notebooks" row. */
    Preference titlePreference;

    private final CompositeDisposable disposables = new CompositeDisposable();

    /** Reads the sizes of one account's notebooks (linked ones, with flag) from its provider cache. */
    static class SizeLoader {
        final AbstractAccount account;
        final boolean flag;

        SizeLoader(AbstractAccount account, boolean flag) {
            this.account = account;
            this.flag = flag;
        }

        /** @return the sizes of the notebooks with these guids, in their order, read off the UI thread */
        Single<List<Object>> load(List<String> guids) {
            return Observable.fromIterable(guids)
                    .concatMapSingle(guid -> Single.fromCallable(new NotebookPreferenceLoadCallable(this, guid)))
                    .toList()
                    .subscribeOn(Schedulers.io());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.notebooks_preferences);
        pluralFormatter = new PluralFormatter(activity);
        AbstractAccount account = getAccount();
        summaryPreference = findPreference("notebooks");
        summaryPreference.setOnPreferenceClickListener(new NotebookPreferenceClickListener(this, account));
        titlePreference = findPreference("offline_notebooks");
        if (ServiceLocator.features().isFeatureAvailableForAccount(Features.Feature.OFFLINE_NOTEBOOK, account)) {
            titlePreference.setOnPreferenceClickListener(new NotebooksOfflineClickListener(this, account));
        } else {
            titlePreference.setOnPreferenceClickListener(new OfflineSettingsClickListener(this, ServiceLevel.PLUS));
        }
        SizeLoader loader = new SizeLoader(account, false);
        disposables.add(Single.fromCallable(() -> account.getProviderCache().getNotebookGuids(false))
                .subscribeOn(Schedulers.io())
                .flatMap(loader::load)
                .map(new NotebooksCountFormatter(this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NotebooksSummaryConsumer(this), e -> LOGGER.errorWithThrowable("notebook sizes", (Throwable) e)));
        disposables.add(Single.fromCallable(() -> account.getProviderCache().getNotebookGuids(true))
                .subscribeOn(Schedulers.io())
                .flatMap(loader::load)
                .map(new NotebooksCountFormatter(this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NotebooksTitleConsumer(this), e -> LOGGER.errorWithThrowable("offline notebook sizes", (Throwable) e)));
    }

    @Override
    public void onDestroy() {
        disposables.clear();
        super.onDestroy();
    }

    /** Opens the notebook list of the account. */
    static void showNotebooks(NotebooksPreferenceFragment fragment, AbstractAccount account) {
        Intent intent = new Intent(fragment.activity, NotebookActivity.class).putExtra("FRAGMENT_ID", 75);
        fragment.startActivity(ServiceLocator.accountManager().putAccountInIntent(intent, account));
    }

    /** Opens the notebook list of the account to pick the notebooks kept offline. */
    static void showNotebooksFor(NotebooksPreferenceFragment fragment, AbstractAccount account) {
        Intent intent = new Intent(fragment.activity, NotebookActivity.class).putExtra("FRAGMENT_ID", 75)
                .putExtra("EXTRA_LAUNCH_OFFLINE_NOTEBOOK_REQ_TIME", System.currentTimeMillis());
        fragment.startActivity(ServiceLocator.accountManager().putAccountInIntent(intent, account));
    }
}
