package com.evernote.client;

import android.content.Context;

import androidx.annotation.Nullable;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import network.HttpClient;

/**
 * The session of one account with the service, under the account's own auth token. A business
 * account also has a business session.
 */
public class EvernoteSession extends BaseSession {

    EvernoteSession(AbstractAccount account) {
        super(account, account.getAccountInfo().getAuthToken());
    }

    public String getNoteStoreUrl() {
        return account.getAccountInfo().getNoteStoreUrl();
    }

    /** The business session, or null for an account outside a business. */
    @Nullable
    public BusinessSession getBusinessSession() {
        return account.getAccountInfo().isBusinessAccount() ? new BusinessSession(account) : null;
    }

    @Nullable
    @Override
    public BusinessSession getBusinessSession(Context context) {
        return getBusinessSession();
    }

    /**
     * Asks the service about a promotion (purchase) code: with check, only whether it applies to
     * this account; without, to activate it. Posted like the other *.action calls of the service
     * (auth cookie and pair); returns the JSON reply as text. An unreachable network throws.
     */
    public String readPurchaseCodeAction(String code, String prefix, String model, Boolean preload, boolean check)
            throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        addIfSet(form, "code", code);
        addIfSet(form, "prefix", prefix);
        addIfSet(form, "model", model);
        addIfSet(form, "preload", preload == null ? null : String.valueOf(preload));
        form.add("check", String.valueOf(check));
        form.add("auth", getAuthenticationToken());
        Request request = new Request.Builder()
                .url(account.getAccountInfo().getServiceUrl() + "/PurchaseCode.action")
                .addHeader("Cookie", "auth=" + getAuthenticationToken())
                .post(form.build())
                .build();
        try (Response response = HttpClient.getInstance().getOkHttpClient().newCall(request).execute()) {
            ResponseBody body = response.body();
            return body == null ? "" : body.string();
        }
    }

    private static void addIfSet(FormBody.Builder form, String name, String value) {
        if (value != null) {
            form.add(name, value);
        }
    }
}
