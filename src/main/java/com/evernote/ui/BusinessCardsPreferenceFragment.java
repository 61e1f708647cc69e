package com.evernote.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;

import com.evernote.cardscan.LinkedInService;
import com.evernote.client.AbstractAccount;
import com.evernote.provider.NotebookProvider;
import com.evernote.util.ServiceLocator;
import com.obnevio.eldaren.R;

/**
 * Business card settings of the account. The "business_cards" row names the notebook that scanned
 * business cards are saved to (the account's default notebook) and opens its notes; the
 * "linked_in" row signs in to LinkedIn or out of it.
 */
public class BusinessCardsPreferenceFragment extends EvernotePreferenceFragment {

    AbstractAccount account;
    /** The guid of the notebook business cards are saved to. */
    String businessGuid;
    private LinkedInService linkedInService;
    private Preference linkedInPreference;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.business_cards_preferences);
        account = getAccount();
        businessGuid = account.getInfo().getDefaultNotebookGuid();
        Preference cardsPreference = findPreference("business_cards");
        cardsPreference.setOnPreferenceClickListener(new BusinessCardsPreferenceClickListener(this));
        new Thread(new BusinessCardsSummaryRunnable(this, cardsPreference)).start();
        linkedInService = new LinkedInService(account);
        linkedInPreference = findPreference("linked_in");
        linkedInPreference.setOnPreferenceClickListener(new LinkedInPreferenceClickListener(this, linkedInService, linkedInPreference));
        updateLinkedInTitle();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9) {
            updateLinkedInTitle();
        }
    }

    Activity getHostActivity() {
        return activity;
    }

    /** Opens the notes of the notebook business cards are saved to. */
    void openBusinessCards() {
        NotebookProvider notebooks = account.getProviderCache();
        boolean linked = notebooks.hasLinkedNotebook(businessGuid);
        Intent intent = notebooks.getShareNotebookIntent(businessGuid, notebooks.getNotebookName(businessGuid, linked));
        if (linked) {
            intent.putExtra("LINKED_NB", businessGuid);
        }
        startActivity(ServiceLocator.accountManager().putAccountInIntent(intent, account));
    }

    private void updateLinkedInTitle() {
        linkedInPreference.setTitle(linkedInService.isSignedIn() ? R.string.linked_in_pref_title_sign_out
                : R.string.linked_in_pref_title_sign_in);
    }
}
