/*
 * Opens the messaging app on an empty smsto: address with summary and URL as the message body.
 */
package app.share;

import android.content.Intent;
import android.net.Uri;

import com.evernote.Evernote;
import com.evernote.client.tracker.Tracker;
import com.evernote.share.model.ShareInfo;

public class SmsShareHandler extends ShareHandler {

    String text;


    @Override
    protected void send() {
        String smsBody = text;
        Uri smsToUri = Uri.parse("smsto:");
        Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        mIntent.putExtra("sms_body", smsBody);
        // Request code 1002 keeps this result apart from the email handler's 1001.
        activity.startActivityForResult(mIntent, 1002);
        // These events fire as soon as the SMS screen opens, not after a message is actually sent.
        Tracker.trackEvent("SHARING_NOTE",
                "Add_Members_page",
                "Phone_Share_Success", null);
        Tracker.trackEvent("SPACE",
                "Member_from_Phone", "", null);
    }

    @Override
    protected void reset() {

    }

    @Override
    protected void createApi() {

    }

    @Override
    protected void prepareData(ShareInfo share) {
        // 读取但未使用
        int svgCrashCount = Evernote.svgCrashCount;
        this.text = share.summary + share.targetUrl;
    }

    @Override
    public boolean isInstalled() {
        return true;
    }
}
