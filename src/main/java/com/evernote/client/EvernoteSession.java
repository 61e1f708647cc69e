package com.evernote.client;

import android.content.Context;

import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.thrift.TException;
import com.evernote.util.ServiceLocator;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import network.HttpClient;
import userstore.DialogStyle;
import userstore.FleTiming;
import userstore.MarketingEmailRequest;
import userstore.TsdEligibility;
import userstore.TsdEligibilityParameters;
import userstore.TsdEligibilityResult;
import userstore.UpsellType;

/**
 * The session of one account with the service, under the account's own auth token. A business
 * account also has a business session.
 */
public class EvernoteSession extends BaseSession {

    EvernoteSession(AbstractAccount account) {
        super(account, account.getAccountInfo().getAuthToken());
    }

    /** The account's user as last fetched by SyncService.syncUser; null before that. */
    private userstore.User user;

    public userstore.User getUser() {
        return user;
    }

    void setUser(userstore.User user) {
        this.user = user;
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

    /** A session for one of this account's linked notebooks, authenticated through this session. */
    public LinkedNotebookClient getLinkedNotebookSession(String linkedNotebookGuid) throws TException {
        return new LinkedNotebookClient(Evernote.getAppContext(),
                account.getProviderCache().findLinkInfo(linkedNotebookGuid).linkedNotebook, this);
    }

    /**
     * The file the account's user object is kept in. No writer names a place, so it is taken as one
     * file per account in the app's internal files folder.
     */
    public static File getUserObjectFile(int accountId) {
        return new File(ServiceLocator.file().getFilesDirPath(), "user_" + accountId);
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

    /** Asks the user store whether to show the tier upsell dialog, as the result TSDProducer keeps. */
    public TsdEligibilityResult getTsdEligibility() throws TException {
        TsdEligibility reply = getUserStoreClient().getTsdEligibility(getAuthenticationToken(), new TsdEligibilityParameters());
        TsdEligibilityResult result = new TsdEligibilityResult();
        result.setShouldShowTsd(reply.shouldShowTsd);
        if (reply.tsdType != null) {
            result.setTsdType(UpsellType.findByValue(reply.tsdType));
        }
        if (reply.tsdVariation != null) {
            result.setTsdVariation(DialogStyle.findByValue(reply.tsdVariation));
        }
        if (reply.tsdTiming != null) {
            Set<FleTiming> timings = new HashSet<>();
            for (Integer timing : reply.tsdTiming) {
                timings.add(FleTiming.findByValue(timing));
            }
            result.setTsdTiming(timings);
        }
        if (reply.timeToLive != null) {
            result.setTimeToLive(reply.timeToLive);
        }
        return result;
    }

    /** Has the service send the account's user the upsell (marketing) e-mail; a failed call throws. */
    public void sendUpsellEmail() throws TException {
        getUserStoreClient().sendMarketingEmail(getAuthenticationToken(), new MarketingEmailRequest());
    }

    private static void addIfSet(FormBody.Builder form, String name, String value) {
        if (value != null) {
            form.add(name, value);
        }
    }
}
