/*
 * Shows a dialog offering a usage survey to basic-tier users whose storage quota is at least half
 * used. The nested producer decides eligibility and launches this activity. onCreate fills in the
 * title, message and two buttons and records a "saw_dialog" event. Each button records its own
 * tracker event and dismisses the dialog; the accept button first opens the survey page in a
 * WebActivity built from the account's web prefix URL.
 */
package com.evernote.messages;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.evernote.client.AbstractAccount;
import com.evernote.client.tracker.Tracker;
import com.evernote.constants.EvernoteConstants;
import com.evernote.servicelevel.ServiceLevelNames;
import com.evernote.ui.WebActivity;
import com.evernote.ui.dialog.MaterialDialogActivity;
import com.evernote.ui.helper.ScreenUtils;
import com.obnevio.eldaren.R;

import logging.TaggedLogger;
import tiers.ServiceLevel;

public class SpeedBumpDialogActivity extends MaterialDialogActivity {

    static {
        TaggedLogger.forClass(SpeedBumpDialogActivity.class);
    }

    public static class SpeedBumpDialogProducer implements DialogProducer {
        @Override
        public void updateStatus(MessageManager messageManager, AbstractAccount account, MessageType.CardRef card, Context context) {
            // Every status update resets the state to NOT_SHOWN and the shown count to 0, so
            // earlier displays never stop the dialog from being eligible again.
            messageManager.setState(
                    card,
                    MessageType.CardState.NOT_SHOWN,
                    false);
            messageManager.setTimesShown(card, 0);
        }

        @Override
        public boolean wantToShow(Context context, AbstractAccount account, ShowOrigin kind) {
            // For example, a basic user at 49 percent gets false and at 50 percent gets true. A
            // null account returns false before any account info is read, and the show origin is
            // ignored.
            return account != null && account.getAccountInfo().isBasicUser()
                    && ScreenUtils.getQuotaInfo(account.getAccountInfo()).getPercentUsed() >= 50;
        }

        public boolean showDialog(Context context, AbstractAccount account, MessageType.MessageKey.Details details) {
            Intent intent = new Intent(context, SpeedBumpDialogActivity.class);
            // No NEW_TASK flag is added, so context must be one that can start an activity
            // directly, such as an activity.
            context.startActivity(intent);
            return true;
        }
    }

    @Override
    public MessageType.MessageKey getMessageId() {
        return MessageType.MessageKey.SPEEDBUMP_PREMIUM;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleText(getString(R.string.speedbump_message_title,
                ServiceLevelNames.getName(ServiceLevel.PREMIUM)));
        showMessageRes(R.string.speedbump_message_body);

        Tracker.trackEvent(Tracker.categoryFor(null), "saw_dialog",
                "ctxt_nearquota_dialog_50speedbump", null);

        setNegativeButtonRes(R.string.no_thanks, new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Tracker.trackEvent(Tracker.categoryFor(null), "dismissed_dialog",
                        "ctxt_nearquota_dialog_50speedbump", null);

                dismissDialog();
            }
        });

        setPositiveButtonRes(R.string.take_survey, new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Tracker.trackEvent(Tracker.categoryFor(null), "accepted_survey",
                        "ctxt_nearquota_dialog_50speedbump", null);

                // Without account info the click only records the event; the dialog stays open
                // because the dismiss below is never reached.
                if (getAccount().getAccountInfo() == null){
                    return;
                }
                final String webPrefixUrl = getAccount().getAccountInfo().getWebPrefixUrl();
                String serviceUrl = EvernoteConstants.DEFAULT_SERVICE_URL;
                // The survey path is appended to the account's web prefix URL, and the WebActivity
                // title is set to the button's own label.
                final Uri uri = Uri.parse(webPrefixUrl + "/UsageSurvey.action");
                final Intent intent = WebActivity.createIntent(SpeedBumpDialogActivity.this, uri);
                intent.putExtra("EXTRA_TITLE", getResources().getString(R.string.take_survey));
                startActivity(intent);

                dismissDialog();
            }
        });

    }

}
