package com.evernote.messages;

import android.app.Notification;
import android.content.Context;

import com.evernote.client.AbstractAccount;

/**
 * A message that shows as a system notification, for the keys of type K: decides whether one is
 * wanted, builds it and hears when it is tapped.
 */
public interface NotificationProducer<K extends MessageType.CardRef> {

    void updateStatus(MessageManager messageManager, AbstractAccount account, MessageType.CardRef cardRef, Context context);

    boolean wantToShow(Context context, AbstractAccount account, K key);

    Notification buildNotification(Context context, AbstractAccount account, K key);

    void contentTapped(Context context, AbstractAccount account, K key);
}
