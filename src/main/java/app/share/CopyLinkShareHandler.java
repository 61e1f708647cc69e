/*
 * Copies the share's target URL to the clipboard and toasts whether that worked; it needs no SDK
 * and always reports itself installed, so share() never stops at the install check.
 */
package app.share;

import com.evernote.share.model.ShareInfo;
import com.evernote.ui.helper.ScreenUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.eldaren.R;

public class CopyLinkShareHandler extends ShareHandler {
    String url;

    @Override
    protected void send() {
        // url holds the targetUrl stored by prepareData, which share() runs just before send.
        boolean copied = ScreenUtils.copyToClipboard(activity, url);
        if (copied) {
            ToastUtils.showLong(R.string.eldaren_copy_link_success);
        } else {
            ToastUtils.showLong(R.string.eldaren_copy_link_failed);
        }
    }

    @Override
    protected void reset() {

    }

    @Override
    protected void createApi() {

    }

    @Override
    protected void prepareData(ShareInfo share) {
        this.url = share.targetUrl;
    }

    @Override
    public boolean isInstalled() {
        return true;
    }
}
