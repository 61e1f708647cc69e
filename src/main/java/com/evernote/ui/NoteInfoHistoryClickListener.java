/*
 * Click handler for the note history entry: premium-or-above accounts open HistoryListActivity for
 * the note and the info screen finishes, while other accounts get an upgrade paywall dialog. A
 * tracking event with the note guid and user id is sent in both cases.
 */
package com.evernote.ui;

import android.view.View;

import com.evernote.client.tracker.Tracker;
import com.evernote.ui.note.noteversion.HistoryListActivity;

import logging.TaggedLogger;
import ui.upgrade.UpgradePaywallDialog;
import text2.ConstantUtils;
import text2.LayoutUtils;

public final class NoteInfoHistoryClickListener implements View.OnClickListener {

    public final NoteInfoFragment fragment;

    @Override
    public final void onClick(View view) {
        final NoteInfoFragment infoFragment = fragment;
        TaggedLogger taggedLogger = NoteInfoFragment.LOGGER;
        final boolean isPremiumOrBetter = infoFragment.getAccount().getAccountInfo().isPremiumOrAbove();
        ConstantUtils.logBooleanDetail("##### initHistoryView isPremiumOrBetter = ", isPremiumOrBetter, NoteInfoFragment.LOGGER, null);
        if (isPremiumOrBetter) {
            HistoryListActivity.launch(infoFragment.getEvernoteActivity(), infoFragment.noteGuid);
            // Closes the info screen once history is launched; the paywall path leaves it open.
            infoFragment.finishActivity();
        } else {
            new UpgradePaywallDialog(infoFragment.getContext(), infoFragment.noteGuid, infoFragment.getAccount()).show();
        }
        // The label is built as note_id=<guid>,user_id=<id>, for example note_id=abc,user_id=42
        // for guid abc and user 42.
        Tracker.trackEvent("RTE", "click_noteversion", "from_notedetail", LayoutUtils.newBuilder("note_id=")
                .append(infoFragment.noteGuid)
                .append(",user_id=")
                .append(infoFragment.getAccount().getUserId())
                .toString());
    }

    public NoteInfoHistoryClickListener(final NoteInfoFragment fragment) {
        this.fragment = fragment;
    }

}
