/*
 * Sends the unpublish request for a note when its button is tapped, passing the note GUID as a
 * parameter with the account's auth token, and hands the reply to UnpublishCallback, which runs
 * the runnable supplied to bind on success.
 */
package com.obnevio.discoveryinxiang.ui.item;

import android.view.View;

import com.evernote.util.ServiceLocator;
import com.obnevio.discoveryinxiang.model.NoteFeedsItem;

import request.HttpRequest2;
import text2.AppUtils;

class UnpublishClickListener implements View.OnClickListener {
    final PublicNoteViewHolder holder;
    final NoteFeedsItem item;
    final Runnable runnable;

    UnpublishClickListener(PublicNoteViewHolder holder, NoteFeedsItem item, Runnable runnable) {
        this.holder = holder;
        this.item = item;
        this.runnable = runnable;
    }

    @Override
    public void onClick(View v) {
        // If the token lookup throws, the token stays empty and the request is still sent.
        String authToken = "";
        try {
            authToken = ServiceLocator.accountManager().getAccount().getInfo().getAuthToken();
        } catch (Exception e) {
        }
        HttpRequest2 builder = AppUtils.newRequestBuilder("auth", authToken);
        builder.addParam("noteGuid", item.noteGuid);
        builder.url(ServiceLocator.accountManager().getAccount().getInfo().getServiceUrl() + "/third/discovery/client/restful/public/blog-note/unpublish");
        builder.execute(new UnpublishCallback(this));
    }
}
