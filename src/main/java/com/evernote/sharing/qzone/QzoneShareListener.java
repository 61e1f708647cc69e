package com.evernote.sharing.qzone;

/**
 * Host of a Qzone share: told the share type when a note is shared to Qzone.
 */
public interface QzoneShareListener {
    void shareToQzone(String shareType);
}
