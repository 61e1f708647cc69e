/*
 * Runs on the UI thread after a share link is fetched. The fragment's ShareLinkHelper applies the
 * results, a toast shows when it reports success, and dialogs are removed. An invite is then built
 * from the first result and handed to ShareManager for the chosen target. Title and text depend on
 * the target, and the link is tagged with a channel name.
 */
package com.evernote.ui.cooperation.member;

import android.net.Uri;
import android.text.TextUtils;

import com.evernote.share.model.ShareInfo;
import com.evernote.util.ToastUtils;
import com.evernote.util.UrlUtils;
import com.obnevio.eldaren.R;

import app.share.ShareTarget;
import sharing.ShareManager;

class ShareLinkSuccessRunnable implements Runnable {
    final LinkFetchCallback callback;
    final Object[] results;

    ShareLinkSuccessRunnable(LinkFetchCallback c, Object[] o) {
        this.callback = c;
        this.results = o;
    }

    @Override
    public void run() {
        if (callback.fragment.shareLinkHelper.applyShareLink(results)) {
            ToastUtils.showLong(R.string.profile_get_link_success);
        }
        callback.fragment.betterRemoveAllDialogs();

        // An empty result array only removes the dialogs; nothing is shared.
        if (results.length > 0) {
            String link = results[0].toString();

            // The space name defaults to empty without arguments, and it is used only in the email
            // text.
            String spaceName = callback.fragment.getArguments() != null ?
                    callback.fragment.getArguments().getString("EXTRA_SPACE_NAME") : "";

            if (!TextUtils.isEmpty(link)) {
                String nickname;
                // A missing nickname query parameter, or any exception while parsing, falls back
                // to the generic invite string. With the "..." added, a trimmed name runs to 33
                // characters; for example, a 35-character name becomes its first 30 characters
                // plus "...".
                try {
                    String name = (String) UrlUtils.getQueryParameters(Uri.parse(link), false).get("nickname");
                    if (name == null) {
                        nickname = callback.fragment.mActivity.getString(R.string.profile_invite_to_share_your_friend);
                    } else {
                        // long nicknames are cut to 30 characters
                        nickname = name.length() > 30 ? name.substring(0, 30) + "..." : name;
                    }
                } catch (Exception e) {
                    nickname = callback.fragment.mActivity.getString(R.string.profile_invite_to_share_your_friend);
                }
                String shareTitle = callback.fragment.mActivity.getString(R.string.cspace_share_invite);
                String shareText = nickname + " " + callback.fragment.mActivity.getString(R.string
                        .cspace_share_invite_desc);

                // Email replaces both the title and the text, filling N with the space name. SMS
                // replaces only the text, which drops the nickname.
                if (callback.target == ShareTarget.Email) {
                    shareTitle = callback.fragment.mActivity.getString(R.string.cspace_share_invite_email);
                    shareText = nickname + callback.fragment.pluralFormatter.format(R.string
                            .cspace_share_invite_desc_email, "N", TextUtils.isEmpty(spaceName) ? "" : spaceName);
                } else if (callback.target == ShareTarget.SMS) {
                    shareText = callback.fragment.mActivity.getString(R.string.cspace_share_invite_desc_sms);
                }
                // Any target outside the six listed gets "unknown".
                String channel = callback.target == ShareTarget.WECHAT ? "wechat" :
                        callback.target == ShareTarget.QQ ? "qq" :
                                callback.target == ShareTarget.WEIBO ? "weibo" :
                                        callback.target == ShareTarget.CopyLink ? "copylink" :
                                                callback.target == ShareTarget.Email ? "email" :
                                                        callback.target == ShareTarget.SMS ? "sms" :
                                                                "unknown";
                // For example, a link ending "?nickname=Ann" shared to QQ becomes
                // "?nickname=Ann&channel=qq".
                link = link + "&channel=" + channel;


                ShareManager.getInstance().share(
                        callback.fragment.mActivity,
                        callback.target,
                        new ShareInfo(
                                shareTitle,
                                shareText,
                                link
                        )
                );
            }
        }
    }
}
