package com.obnevio.profile.join;

import android.net.Uri;
import android.widget.Toast;

import com.evernote.client.AppAccountInfo;
import com.evernote.util.ServiceLocator;
import com.evernote.util.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

import app.download.ResponseCallback;
import network.HttpClient;
import request.HttpRequest;

/**
 * Carries out the join request of a join link for ApplyJoinActivity: sends the link's parameters to
 * the profile service, then opens the shared note (joined now or already a member) or tells that
 * the request waits for approval. applyForNote asks for access to one note.
 */
class ApplyJoinPresenter {
    private ApplyJoinActivity activity;
    /** Tags this presenter's calls, so cancel drops them. */
    private final Object tag = new Object();

    ApplyJoinPresenter(ApplyJoinActivity activity) {
        this.activity = activity;
    }

    void start(String scheme) {
        if (activity == null) {
            return;
        }
        activity.showJoinLoadingDialog();
        HttpRequest request = newRequest("/third/profile/restful/join-group");
        // The link's query parameters are sent as they are.
        Uri uri = Uri.parse(scheme == null ? "" : scheme);
        for (String name : uri.getQueryParameterNames()) {
            request.addParam(name, uri.getQueryParameter(name));
        }
        request.execute(new ResponseCallback() {
            @Override
            public void onSuccess(int code, String body) {
                if (activity == null) {
                    return;
                }
                activity.dismissJoinDialog();
                JSONObject json = parse(body);
                String shareKey = json.optString("shareKey");
                String shardId = json.optString("shardId");
                if (shareKey.isEmpty()) {
                    // no note to open yet: the request waits for the owner's approval
                    activity.showJoinTipsDialog();
                } else if (json.optBoolean("alreadyMember")) {
                    activity.onJoinComplete(shareKey, shardId);
                } else {
                    activity.onJoinSuccess(shareKey, shardId);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (activity == null) {
                    return;
                }
                activity.dismissJoinDialog();
                ToastUtils.showText(msg, Toast.LENGTH_LONG);
                activity.finish();
            }
        });
    }

    void applyForNote(String guid) {
        if (activity == null) {
            return;
        }
        activity.showPublicLinkDialog();
        newRequest("/third/profile/restful/apply-for-note").addParam("guid", guid).execute(new ResponseCallback() {
            @Override
            public void onSuccess(int code, String body) {
                if (activity == null) {
                    return;
                }
                activity.dismissPublicLinkDialog();
                activity.showJoinTipsDialog();
            }

            @Override
            public void onFailure(int code, String msg) {
                if (activity == null) {
                    return;
                }
                activity.dismissPublicLinkDialog();
                ToastUtils.showText(msg, Toast.LENGTH_LONG);
            }
        });
    }

    void cancel() {
        HttpClient.getInstance().cancelTag(tag);
    }

    void destroy() {
        cancel();
        activity = null;
    }

    /** A POST to the profile service, as its other calls are made: service url and auth header. */
    private HttpRequest newRequest(String path) {
        AppAccountInfo info = ServiceLocator.accountManager().getAccount().getInfo();
        HttpRequest request = HttpClient.getInstance().newRequest();
        request.method("POST");
        request.tag(tag);
        request.addHeader("auth", info.getAuthToken());
        request.url(info.getServiceUrl() + path);
        return request;
    }

    private static JSONObject parse(String body) {
        try {
            return new JSONObject(body);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
