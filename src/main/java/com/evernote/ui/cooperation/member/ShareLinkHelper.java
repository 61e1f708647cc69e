package com.evernote.ui.cooperation.member;

import android.text.TextUtils;

/**
 * Keeps the invite link last fetched for the space (the first value of the fetch result).
 */
class ShareLinkHelper {
    String link;

    /** @return true when the result carried a link */
    boolean applyShareLink(Object[] results) {
        link = results.length > 0 && results[0] != null ? results[0].toString() : null;
        return !TextUtils.isEmpty(link);
    }
}
