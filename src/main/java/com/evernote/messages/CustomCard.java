package com.evernote.messages;

import android.app.Activity;
import android.content.Context;

import com.evernote.client.AbstractAccount;

/**
 * A card that draws its own view (CardMessageHandler.getCustomCard), made for one activity, account
 * and card kind.
 */
public abstract class CustomCard implements CardActions {

    protected final Context mContext;
    protected final AbstractAccount mAccount;
    protected final MessageType.CardKind mKind;

    protected CustomCard(Activity activity, AbstractAccount account, MessageType.CardKind kind) {
        mContext = activity;
        mAccount = account;
        mKind = kind;
    }
}
