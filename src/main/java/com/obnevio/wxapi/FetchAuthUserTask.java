/*
 * Turns the 200 reply of the QR-code poll into a user-store login. It takes content.authToken from
 * that reply and picks a service host. It builds a user-store client with the app's cache
 * directory and authenticates with the token. It returns the AuthenticationResult to
 * pollQrcodeStatus, where LoginResultConsumer receives it.
 */
package com.obnevio.wxapi;

import android.text.TextUtils;

import com.evernote.android.edam.EDAMHashUtil;
import com.evernote.util.ServiceLocator;

import text2.LayoutUtils;

import java.io.File;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import registration.RegistrationState;

import userstore.AuthenticationResult;
import userstore.UserStoreClient;

class FetchAuthUserTask implements Callable {

    final JSONObject jsonObject;

    /**
     * Only the JSON reply is kept; the helper argument is not stored.
     */
    FetchAuthUserTask(WechatLoginHelper helper, JSONObject json) {
        jsonObject = json;
    }

    @Override
    public Object call() throws Exception {

        // Relies on the reply carrying a content object; a missing authToken inside it reads as an
        // empty string.
        String authToken = jsonObject.optJSONObject("content").optString("authToken");
        String accountKey = androidx.appcompat.app.GeneralUtils.serviceUrl();
        // Falls back to the host provider's host, so an empty service URL never reaches the client
        // builder.
        if (TextUtils.isEmpty(accountKey)) {
            accountKey = com.evernote.ui.helper.ServiceHostProvider.getInstance().getHost();
        }

        File baseCacheDirCachesByAccount = null;
        try {
            // the app's cache dir, as the landing screen gives its user-store client
            baseCacheDirCachesByAccount = new File(com.evernote.Evernote.getAppContext().getCacheDir().getPath());
        } catch (Exception e) {
            // A failed cache-dir lookup is only logged, and the client is then built with a null
            // directory.
            RegistrationState.logger.errorWithThrowable(LayoutUtils.newBuilder("BaseSession::error").append(e.toString()).toString(), null);
        }

        UserStoreClient userStoreClient = null;
        try {
            userStoreClient = EDAMHashUtil.createUserStoreClient(accountKey, baseCacheDirCachesByAccount);
        } catch (com.evernote.thrift.transport.TTransportException e) {
            // Client and authentication errors are rethrown unchanged, so the Single around this
            // task fails and its error handler gets them.
            throw e;
        }

        AuthenticationResult authenticationResult = null;
        try {
            authenticationResult = userStoreClient.authenticateWithToken(authToken);
        } catch (tiers.UserException e) {
            throw e;
        } catch (tiers.ErrorDetail e) {
            throw e;
        } catch (tiers.NotFoundException e) {
            throw e;
        } catch (com.evernote.thrift.TException e) {
            throw e;
        }

        return authenticationResult;

    }
}
