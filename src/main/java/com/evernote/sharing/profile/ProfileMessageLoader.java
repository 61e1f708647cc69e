/*
 * Links a message-list fragment to stored messages and to sending. loadMessages reads stored beans
 * on an io-scheduler thread and posts the list to the fragment on the main thread. sendMessage
 * builds a send task bound to the fragment and a main-thread handler, then hands it a note access
 * result.
 */
package com.evernote.sharing.profile;

import android.os.Handler;
import android.os.Looper;

import codec.StringCodec;
import com.evernote.client.AbstractAccount;
import com.evernote.messaging.MessageSendHelper;
import com.obnevio.websocket.bean.WebSocketReceiveBean;
import com.obnevio.websocket.db.WebSocketDao;
import cooperation.CooperationBaseUtils;

import java.util.ArrayList;

import io.reactivex.schedulers.Schedulers;

public class ProfileMessageLoader {
    ProfileMyMessageListFragment fragment;

    ProfileMessageLoader(ProfileMyMessageListFragment fragment) {
        this.fragment = fragment;
    }

    void loadMessages() {
        // Every stored message, newest first (loadAll keeps only the collector's kinds), straight to the fragment.
        Schedulers.io().scheduleDirect(() -> {
            // The query result is copied into a new ArrayList before the list is handed across to
            // the main thread.
            ArrayList<WebSocketReceiveBean> list = new ArrayList<>(WebSocketDao.INSTANCE.queryBeans(true));
            new Handler(Looper.getMainLooper()).post(() -> fragment.onMessagesLoaded(list));
        });
    }

    public void sendMessage(AbstractAccount account, String plainText, String productCode, String to) {
        Handler uiHandler = new Handler(Looper.getMainLooper());
        // The product code goes into the result both as given and encoded with StringCodec; the
        // user id comes from the fragment's account, not from the account argument.
        String productCodeEnc = StringCodec.encode(productCode);
        MessageSendHelper.SendTask xTask = new MessageSendHelper.SendTask(account, this.fragment, uiHandler, true);
        CooperationBaseUtils.NoteAccessResult noteAccessResult =
                new CooperationBaseUtils.NoteAccessResult(plainText, productCode, productCodeEnc, this.fragment.getAccount().getUserId());
        noteAccessResult.to = to;
        xTask.send(noteAccessResult, 0L);
    }
}
