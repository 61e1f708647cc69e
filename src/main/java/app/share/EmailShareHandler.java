/*
 * Shares through whichever app the user picks from a chooser for an ACTION_SEND intent, with the
 * share title as subject and summary plus URL as body; its tracking events are recorded only when
 * handleResult is called.
 */
package app.share;

import android.content.Intent;

import com.evernote.client.tracker.Tracker;
import com.evernote.share.model.ShareInfo;

public class EmailShareHandler extends ShareHandler {

    String text;
    String title;

    @Override
    protected void send() {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("plain/text");

        String sharetext = text;
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);// 标题
        intent.putExtra(android.content.Intent.EXTRA_TEXT, sharetext);
        activity.startActivityForResult(
                Intent.createChooser(intent, "请选择邮件发送内容"),
                1001);
    }

    @Override
    protected void reset() {

    }

    @Override
    protected void createApi() {

    }

    @Override
    protected void prepareData(ShareInfo share) {
        this.title = share.title;
        this.text = share.summary + " " + share.targetUrl;
    }

    @Override
    public void handleResult(Intent data) {
        Tracker.trackEvent("SHARING_NOTE",
                "Add_Members_page",
                "Email_Share_Success", null);
        Tracker.trackEvent("SPACE",
                "Member_from_email", "", null);
    }

    @Override
    public boolean isInstalled() {
        return true;
    }
}
