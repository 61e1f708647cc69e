/*
 * Single source that reports a new reading-notebook guid to the account's service. It posts the
 * user id, type 1, an exchanged auth token and the guid to the service URL plus a fixed path, then
 * settles the Single from the HTTP callback. Success is emitted only when the body parses as
 * ZYNetUpdateBean with code 200, and the value emitted is that code. A transport failure, a null
 * or unparsable body, or any other code ends in onError with a bare Throwable. The NoteDeleter
 * argument is not kept.
 */
package com.obnevio.discoveryinxiang.exportnote.notebook;

import com.evernote.client.AbstractAccount;
import com.evernote.client.EvernoteService;
import com.evernote.client.SyncService;
import com.evernote.util.ServiceLocator;
import com.google.gson.Gson;
import com.obnevio.discoveryinxiang.net.bean.ZYNetUpdateBean;

import network.HttpClient;
import app.download.ResponseCallback;
import request.HttpRequest2;
import notedelete.NoteDeleter;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

class SpecialNotebookUpdater implements SingleOnSubscribe<Integer> {

    final String guid;

    SpecialNotebookUpdater(NoteDeleter listener, String guid){
        this.guid = guid;
    }

    @Override
    public void subscribe(SingleEmitter<Integer> emitter) throws Exception {

        AbstractAccount account = ServiceLocator.accountManager().getAccount();

        String containerIp = account.getAccountInfo().getServiceUrl();
        // The path is appended to the stored service URL exactly as it is, with nothing added
        // between them.
        String url = containerIp + "/third/profile/updateSpecialNotebook";

        // If a token step throws, service keeps its last value. It is null when the first call
        // fails and the raw token when the exchange fails. The request is still sent in both
        // cases.
        String service = null;
        try {
            service = EvernoteService.getSession(account).getAuthenticationToken();
            // The exchanged token replaces the session token fetched on the line above.
            service = EvernoteService.getSession(account).getUserStoreClient().exchangeToken(service);
        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpRequest2 request = HttpClient.getInstance().newRequest();
        request.url(url);
        request.addParam("userId", String.valueOf(account.getUserId()));
        // Type 1 is the value ZYNotebookManager treats as the reading notebook.
        request.addParam("type", String.valueOf(1));
        request.addParam("token",service);
        request.addParam("notebookGuid",guid);
        request.tag(SyncService.class);
        // subscribe returns at once. The Single settles later, when this callback fires.
        request.execute(new ResponseCallback(){
            @Override
            public void onFailure(final int code, final String response) {
                emitter.onError(new Throwable());
            }

            @Override
            public void onSuccess(final int code, final String response) {
                // The HTTP status argument is ignored. Only the code inside the body decides
                // success.
                Object result = null;
                try {
                    // A null response leaves result null, which falls through to onError.
                    if (null != response)
                        result =  (new Gson().fromJson(response, ZYNetUpdateBean.class));
                    ZYNetUpdateBean netBean = (ZYNetUpdateBean) result;
                    if (null != netBean && netBean.getCode() == 200)
                        emitter.onSuccess(netBean.getCode());
                    else
                        emitter.onError(new Throwable());
                } catch (Exception e) {
                    // Parse or cast failures also end in onError, so the Single settles once the
                    // callback runs.
                    e.printStackTrace();
                    emitter.onError(new Throwable());
                }
            }
        });
    }
}
