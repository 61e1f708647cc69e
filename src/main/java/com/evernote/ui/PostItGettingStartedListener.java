/*
 * Click handler for the getting-started link: with no network it only shows a toast, otherwise it
 * logs, records a tracking event and opens WebActivity on a guide page.
 */
package com.evernote.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.evernote.client.tracker.Tracker;
import com.evernote.ui.helper.ScreenUtils;
import com.evernote.util.ConfigUtil;
import com.evernote.util.ToastUtils;
import com.obnevio.eldaren.R;

class PostItGettingStartedListener implements View.OnClickListener {
    PostItGettingStartedListener(final PostItSettingsActivity activity) {
        this.activity = activity;
    }
    final PostItSettingsActivity activity;

    @Override
    public void onClick(View v) {
        // Checked first, so while offline no event is tracked and no page opens.
        if (ScreenUtils.isNetworkUnreachable(activity)) {
            ToastUtils.show(activity.getResources().getString(R.string.network_is_unreachable), 1);
        } else {
            PostItSettingsActivity.LOGGER.infoWithThrowable("postit: getting started", null);
            Tracker.trackEventWithValue("account", "post_it_settings", "click_getting_started",
                    0L);
            Intent intent = new Intent();
            intent.setClass(activity, WebActivity.class);
            // China accounts get a guide path appended to their account's service URL; all other
            // accounts get a fixed help article.
            intent.setData(Uri.parse(ConfigUtil.isChinaAccount(activity.getAccount())
                    ? (activity.getAccount().getAccountInfo().getServiceUrl() + "/partner/postitbrand/guide/") :
                    "https://help.vendor.example/hc/articles/209129077?layout=tight"));
            activity.startActivity(intent);
        }
    }
}
