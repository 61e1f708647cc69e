/*
 * Starts the screens used around business card scanning: the scan activity, a standalone new note,
 * and the upgrade carousel with card scanning highlighted. Before a note or carousel launch, the
 * account is resolved from the launching activity's intent, falling back to the account manager's
 * current account. That account is then put into the outgoing intent so the new screen opens in
 * it. Each of those launches passes a ScreenUtils login or access check first and starts only when
 * the check returns true.
 */
package com.evernote.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.cardscan.MagicCardscanActivity;
import com.evernote.client.AbstractAccount;
import com.evernote.client.AccountManager;
import com.evernote.note.composer.NewNoteAloneActivity;
import com.evernote.ui.NewTierCarouselActivity;
import com.evernote.ui.TierCarouselActivity;
import com.evernote.ui.helper.ScreenUtils;
import launcher.ActivityLauncher;
import logging.TaggedLogger;
import app.draft.NoteIntent;
import text2.ConstantUtils;
import tiers.ServiceLevel;

public class ScanCardLauncher implements ActivityLauncher {
    private static final TaggedLogger logger = TaggedLogger.forClass(ScanCardLauncher.class);

    /**
     * A forked app start makes the account manager reinitialize before any lookup. When
     * getAccountFromIntent gives null, the manager's current account is returned instead.
     */
    private @NonNull
    AbstractAccount getAccountForIntent(@Nullable Intent intent) {
        boolean forked = AppConfig.getAppStartManager().getForked();
        AccountManager accountManager = ServiceLocator.accountManager();
        if (forked) {
            accountManager.reinitialize();
        }
        AbstractAccount abstractAccount = accountManager.getAccountFromIntent(intent);
        if (abstractAccount == null) {
            return accountManager.getAccount();
        }
        return abstractAccount;
    }

    public @NonNull
    Intent createMagicCardscanIntent(@NonNull Context context) {
        return new Intent(context, MagicCardscanActivity.class);
    }

    /**
     * Always false when no one is logged in; otherwise the answer comes from
     * TextColorUtils.isChinaService.
     */
    public boolean isCardScanAvailable() {
        if (ServiceLocator.accountManager().isLoggedIn()) {
            return androidx.appcompat.graphics.drawable.TextColorUtils.isChinaService();
        }
        return false;
    }

    public void startNewNote(@NonNull Activity activity, @Nullable Bundle extras) {
        Context context = activity;
        AbstractAccount account = getAccountForIntent(activity.getIntent());
        Intent newNoteintent = new Intent(activity, NewNoteAloneActivity.class);
        if (extras != null) {
            newNoteintent.putExtras(extras);
        }

        // The extras may already name a notebook; the account's default notebook is filled in only
        // when they do not.
        boolean hasNotebookGuid = !TextUtils.isEmpty(
                NoteIntent.from(newNoteintent).getNotebookGuid()
        );
        if (!hasNotebookGuid) {
            String defaultNotebook = account.getAccountInfo().getDefaultNotebookGuid();
            // The default notebook is linked when its guid names one of the account's linked notebooks.
            if (account.notebookHelper().isLinkedNotebook(defaultNotebook)) {
                newNoteintent.putExtra("LINKED_NOTEBOOK_GUID", defaultNotebook);
            } else {
                newNoteintent.putExtra("NOTEBOOK_GUID", defaultNotebook);
            }
        }

        // ensureLoggedIn gets the prepared intent; when it returns false, the note is not started
        // from here.
        boolean userLoggedIn = ScreenUtils.ensureLoggedIn(
                activity, -1, false, newNoteintent, false
        );
        ConstantUtils.logBooleanDetail("Starting new note activity, user logged in ", userLoggedIn, logger, null);
        if (userLoggedIn) {
            // The account goes into the intent only after the login check passes, just before the
            // launch.
            ServiceLocator.accountManager().putAccountInIntent(newNoteintent, account);
            context.startActivity(newNoteintent);
        }
    }

    public void startTierCarousel(@NonNull Activity activity, @NonNull String featureId) {
        AbstractAccount account = getAccountForIntent(activity.getIntent());
        Intent carouselIntent = TierCarouselActivity
                .createCarouselIntent(account, activity, true, ServiceLevel.PRO, featureId);
        // One flag, isNewTierCarouselEnabled, picks both the opaque activity class here and the
        // helper that adds the highlight below, so the two always belong to the same carousel.
        carouselIntent.setComponent(
                new ComponentName(
                        activity,
                        account.getAccountInfo().isNewTierCarouselEnabled() ? NewTierCarouselActivity.TierCarouselOpaqueActivity.class : TierCarouselActivity.TierCarouselOpaqueActivity.class
                )
        );
        if (account.getAccountInfo().isNewTierCarouselEnabled()) {
            NewTierCarouselActivity.addHighlightedFeatureToIntent(carouselIntent, "SCAN_BIZ_CARDS");
        } else {
            TierCarouselActivity.addHighlightedFeatureToIntent(carouselIntent, "SCAN_BIZ_CARDS");
        }

        ServiceLocator.accountManager().putAccountInIntent(carouselIntent, account);
        // ensureAccess gets the finished intent with the account already in it, and the carousel
        // starts only when it returns true.
        if (ScreenUtils.ensureAccess(activity, 0, false, carouselIntent)) {
            activity.startActivity(carouselIntent);
        }

    }
}
