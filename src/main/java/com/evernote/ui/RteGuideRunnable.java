/*
 * Decides whether to show a one-time tutorial bubble pointing at a share view in the note. Each
 * step must pass in turn. shouldSkipSave must be true, and the header must be null or have at most
 * one shared member. Another share-guide preference must already be true, and this guide's own
 * preference must still be false. The bubble appears only if the target view exists and is
 * visible. The preference is then written, so later runs stop at its check.
 */
package com.evernote.ui;

import android.view.View;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.evernote.Evernote;
import com.evernote.PreferenceHelper;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.helper.ScreenUtils;
import com.obnevio.eldaren.R;

import prompt.TutorialPrompt;

class RteGuideRunnable implements Runnable {
    final NewNoteFragment fragment;

    RteGuideRunnable(NewNoteFragment newNoteFragment) {
        fragment = newNoteFragment;
    }

    @Override
    public void run() {
        boolean showRteGuide;
        if (fragment.shouldSkipSave()) {
            NewNoteFragment.LOG.debugWithThrowable("##### shouldShowRteGuide isSuperNote", null);
            // A null header counts the same as one or fewer shared members.
            if (fragment.mNoteHeaderView == null || fragment.mNoteHeaderView.getSharedMemberCount() <= 1) {
                NewNoteFragment.LOG.debugWithThrowable("##### shouldShowRteGuide getNoteShareCount <= 1", null);
                // The other share guide must have been shown already before this guide is
                // considered.
                if (PreferenceHelper.getPackagePreferences(Evernote.getAppContext())
                                    .getBoolean("wechat_share_guide_showed", false)) {
                    NewNoteFragment.LOG.debugWithThrowable("##### shouldShowRteGuide wechat share", null);
                    // Continues only while this guide's flag is still false.
                    if (!PreferenceHelper.getPackagePreferences(Evernote.getAppContext())
                                         .getBoolean("rte_share_guide_showed", false)) {
                        NewNoteFragment.LOG.debugWithThrowable("##### shouldShowRteGuide RTE_SHARE_GUIDE_SHOWED true", null);
                        showRteGuide = true;
                        if (showRteGuide) {

                            View b;
                            // With no root view or a lookup exception, the target is null, so
                            // nothing is shown and the flag stays false. A later run can try
                            // again.
                            if (fragment.getView() != null) {
                                try {
                                    b = fragment.getView().findViewById(R.id.note_view_work_chat);
                                } catch (Exception e) {
                                    NewNoteFragment.LOG.errorWithThrowable("##### showRtePrompt e = " + e, null);
                                    b = null;
                                }

                            } else {
                                b = null;
                            }
                            // A hidden target shows no bubble and leaves the flag unset.
                            if (b != null && b.getVisibility() == View.VISIBLE) {
                                TutorialPrompt.SkittlePromptBuilder skittlePromptBuilder = new TutorialPrompt.SkittlePromptBuilder(fragment.requireActivity());
                                skittlePromptBuilder.setBackgroundColor(R.color.new_evernote_green);
                                skittlePromptBuilder.setTextColor(R.color.white);
                                skittlePromptBuilder.setTextSize(R.dimen.skittle_tutorial_wechat_share_size);
                                skittlePromptBuilder.setText(fragment.getString(R.string.skittle_tutorial_wechat_rte));
                                skittlePromptBuilder.setInterpolator(new FastOutSlowInInterpolator());
                                skittlePromptBuilder.setWidth(R.dimen.skittle_tutorial_wechat_share_width);
                                skittlePromptBuilder.setTarget(b);
                                skittlePromptBuilder.show();

                                // The extra string joins the note title, user id, user level,
                                // device id and app version as comma-separated key=value pairs.
                                Tracker.trackEvent(
                                        "RTE",
                                        "show_newbubble", "",
                                        "note_id=" + fragment.getDisplayTitle() +
                                        ",user_id=" + fragment.getAccount().getUserId() +
                                        ",user_level=" +
                                        Tracker.getUserLevel(fragment.getAccount().getAccountInfo()) +
                                        ",device_id=" + ScreenUtils.getAndroidId() +
                                        ",version=" +
                                        "2.9.13"
                                                                     );

                                NewNoteFragment.LOG.errorWithThrowable("##### showRtePrompt pref", null);
                                // The flag is written only after the bubble is shown. commit
                                // writes it at once, before this method returns.
                                PreferenceHelper.getPackagePreferences(Evernote.getAppContext()).edit().putBoolean("rte_share_guide_showed", true).commit();
                            }
                            return;
                        }
                        return;
                    }
                }
            }

        }
    }
}
