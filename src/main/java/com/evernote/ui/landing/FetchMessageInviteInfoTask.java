/*
 * Fetches invite info for one message on a background thread, using the shard of the activity's
 * account. The result is stored on the activity and passed to the callback. Failures are split by
 * kind. On a transport error the activity's handler either closes the screen, when the network is
 * unreachable, or shows a generic error and falls back. A not-found result and any other exception
 * show a toast, report the result and fall back unless an A/B setting skips the fallback.
 */
package com.evernote.ui.landing;

import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.thrift.transport.TTransportException;
import com.evernote.util.InviteInfoFetcher;
import com.evernote.util.ToastUtils;
import com.evernote.ui.helper.ScreenUtils;
import com.obnevio.eldaren.R;
import tiers.NotFoundException;

class FetchMessageInviteInfoTask extends Thread {
    final ClaimContactActivity activity;
    final String messageId;
    final ClaimContactActivity.InviteInfoCallback callback;

    FetchMessageInviteInfoTask(ClaimContactActivity activity, String messageId, ClaimContactActivity.InviteInfoCallback callback) {

        this.activity = activity;
        this.messageId = messageId;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            String shardId = activity.getAccount().info().getShardId();
            activity.inviteInfo = InviteInfoFetcher.fetchMessageInviteInfo(shardId, messageId);
            // The callback runs on this worker thread, not through the handler.
            callback.onInviteInfoFetched(activity.inviteInfo);
        } catch (TTransportException e) {
            ClaimContactActivity.LOGGER.error("fetchMessageInviteInfoAsync", e);
            // Only this branch posts to the activity's handler; the other two catch blocks show
            // toasts and call the activity directly from this thread.
            activity.handler.post(new Runnable() {
                @Override
                public void run() {
                    if (ScreenUtils.isNetworkUnreachable(Evernote.getAppContext())) {
                        ToastUtils.showWithGravity(R.string.error_network_claim_contact, 0, 0);
                        // Code 2 marks an unreachable network, and the activity then closes
                        // instead of falling back.
                        activity.reportClaimResult(0, 2);
                        activity.finish();
                    } else {
                        ToastUtils.showWithGravity(R.string.something_went_wrong, 0, 0);
                        // Code 4 is reported here and in the generic catch below, so both paths
                        // report the same way.
                        activity.reportClaimResult(0, 4);
                        activity.handleFetchFailure();
                    }
                }
            });
        } catch (NotFoundException e) {
            ClaimContactActivity.LOGGER.error("fetchMessageInviteInfoAsync", e);
            // Code 3 marks a not-found invite; with the A/B setting on, the activity is left as it
            // is after the toast.
            activity.reportClaimResult(0, 3);
            ToastUtils.showWithGravity(R.string.already_linked, 0, 0);
            if (!Pref.ABTestSettings.CLAIM_CONTACT_SKIP_FALLBACK.isEnabled()) {
                activity.handleFetchFailure();
            }
        } catch (Exception e) {
            ClaimContactActivity.LOGGER.error("fetchMessageInviteInfoAsync", e);
            ToastUtils.showWithGravity(R.string.something_went_wrong, 0, 0);
            activity.reportClaimResult(0, 4);
            if (!Pref.ABTestSettings.CLAIM_CONTACT_SKIP_FALLBACK.isEnabled()) {
                activity.handleFetchFailure();
            }
        }
    }
}
