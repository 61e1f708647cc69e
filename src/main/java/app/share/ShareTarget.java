/*
 * Lists share destinations, each with a label string, an icon drawable and the message share()
 * toasts when the target's app is missing.
 */
package app.share;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.obnevio.eldaren.R;

public enum ShareTarget {
    WECHAT(R.string.share_to_wechat, R.drawable
            .share_to_wechat_selector, R.string
            .wechat_not_installed_official_notebook),
    MOMENTS(R.string.share_to_moments, R.drawable
            .share_to_moments_selector, R.string
            .wechat_not_installed_official_notebook),
    /**
     * Same label, icon and message as WECHAT; only the constant tells them apart.
     */
    WECHAT_FAVORITE(R.string.share_to_wechat, R.drawable
            .share_to_wechat_selector, R.string
            .wechat_not_installed_official_notebook),
    QQ(R.string.share_to_qq, R.drawable
            .share_to_qq_selector, R.string
            .qq_not_installed),
    QZONE(R.string.share_to_qzone, R.drawable
            .share_to_qzone_selector, R.string
            .qq_not_installed),
    WEIBO(R.string.share_to_weibo, R.drawable
            .share_to_weibo_selector, R.string.weibo_not_installed),
    /**
     * Zero means no resource; the SMS, email and copy-link handlers always report installed, so
     * share() never toasts this zero message.
     */
    SMS(0, 0, 0),
    Email(0, 0, 0),
    CopyLink(0, 0, 0);


    @StringRes
    public int desc;

    @DrawableRes
    public int drawableId;

    @StringRes
    public int notInstalled;

    ShareTarget(@StringRes int desc, @DrawableRes int drawableId, @StringRes int notInstalled) {
        this.desc = desc;
        this.drawableId = drawableId;
        this.notInstalled = notInstalled;
    }
}
