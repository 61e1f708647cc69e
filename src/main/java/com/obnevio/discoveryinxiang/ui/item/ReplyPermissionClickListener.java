/*
 * Sends a request to toggle comment permission on a note when the switch is tapped. It builds a
 * JSON body that targets the note as a blog note, sends it with the account's auth token to the
 * account's service URL, and leaves the local state change to ReplyPermissionCallback.
 */
package com.obnevio.discoveryinxiang.ui.item;

import android.view.View;

import com.evernote.util.ServiceLocator;
import com.google.gson.Gson;
import com.obnevio.discoveryinxiang.model.NoteFeedsItem;
import com.obnevio.discoveryinxiang.model.SetReplyPermissionRequest;

import request.HttpRequest2;
import text2.AppUtils;

class ReplyPermissionClickListener implements View.OnClickListener {
    final NoteFeedsItem  item;
    final PublicNoteViewHolder holder;

    ReplyPermissionClickListener(PublicNoteViewHolder holder, NoteFeedsItem item) {
        this.holder = holder;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // If the token lookup throws, the request goes out with an empty token.
        String authToken = "";
        try {
            authToken = ServiceLocator.accountManager().getAccount().getInfo().getAuthToken();
        } catch (Exception e) {
        }
        SetReplyPermissionRequest request = new SetReplyPermissionRequest();
        request.permission.targetType = SetReplyPermissionRequest.TargetType.BLOG_NOTE.toString();
        request.permission.targetId = item.noteGuid;
        // Asks for the opposite of the current state: repliable notes get NO_ACCESS, others
        // READ_AND_WRITE.
        request.permission.permissionLevel = (item.isRepliable ? SetReplyPermissionRequest.PermissionLevel.NO_ACCESS : SetReplyPermissionRequest.PermissionLevel.READ_AND_WRITE).toString();
        HttpRequest2 builder = AppUtils.newRequestBuilder("auth", authToken);
        String body = new Gson().toJson(request, SetReplyPermissionRequest.class);
        builder.setBody(body);
        builder.json(true);
        builder.url(ServiceLocator.accountManager().getAccount().getInfo().getServiceUrl() + "/third/discovery/client/restful/public/blog-reply/permission");
        builder.execute(new ReplyPermissionCallback(this));
    }
}
