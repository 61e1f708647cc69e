/*
 * Handles one save-status poll for the note detail page. A SUCCESS code finishes the save through
 * onNoteSaved, PREING_SAVE schedules the next step one second later on the activity's handler, and
 * any other code, an unparsable reply or a transport failure shows the save-failure toast and
 * clears the activity's saving flag.
 */
package com.obnevio.discoveryinxiang;

import com.evernote.util.ToastUtils;
import com.obnevio.eldaren.R;

import app.download.ResponseCallback;
import text2.LayoutUtils;

import org.json.JSONException;
import org.json.JSONObject;

class SavePollCallback extends ResponseCallback {
    final EverHubNoteDetailWebActivity activity;

    @Override // app.download.ResponseCallback
    public void onSuccess(int code, String res) {
        String commonCode;
        LayoutUtils.logExceptionPair("polling_save_status suc : ", res, EverHubNoteDetailWebActivity.LOGGER, null);
        try {
            // optString gives an empty string when commonCode is absent, and a parse failure also
            // falls back to empty, so both end in the failure branch.
            commonCode = new JSONObject(res).getJSONObject("commonResponse").optString("commonCode");
        } catch (JSONException e) {
            EverHubNoteDetailWebActivity.LOGGER.infoWithThrowable("polling_save_status parse response failed : " + e, null);
            commonCode = "";
        }
        if (commonCode.equals("SUCCESS")) {
            EverHubNoteDetailWebActivity.onNoteSaved(this.activity);
        } else if (commonCode.equals("PREING_SAVE")) {
            // The runnable is built with this callback, which holds the activity, and runs on the
            // activity's handler after 1000 ms.
            this.activity.handler.postDelayed(new EverHubNoteDetailRunnable(this), 1000);
        } else {
            LayoutUtils.logExceptionPair("polling_save_status failed : ", commonCode, EverHubNoteDetailWebActivity.LOGGER, null);
            ToastUtils.showWithGravity(R.string.note_feeds_detail_save_fail, 0, 0);
            this.activity.saving = false;
        }
    }

    @Override // app.download.ResponseCallback
    public void onFailure(int code, String res) {
        LayoutUtils.logExceptionPair("polling_save_status failed : ", res, EverHubNoteDetailWebActivity.LOGGER, null);
        ToastUtils.showWithGravity(R.string.note_feeds_detail_save_fail, 0, 0);
        this.activity.saving = false;
    }

    SavePollCallback(EverHubNoteDetailWebActivity activity2) {
        this.activity = activity2;
    }
}
