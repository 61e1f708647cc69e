package com.evernote.client;

import android.content.Context;

import com.evernote.thrift.TException;

import tiers.FallbackPayload;

/**
 * The session of an account's business, under the business auth token and note store.
 */
public class BusinessSession extends BaseSession {

    BusinessSession(AbstractAccount account) {
        super(account, account.getAccountInfo().getBusinessAuthToken());
    }

    public String getNoteStoreUrl() {
        return account.getAccountInfo().getBusinessNoteStoreUrl();
    }

    /** A business session is its own business session. */
    @Override
    public BusinessSession getBusinessSession(Context context) {
        return this;
    }

    /** Removes a linked notebook of the business from the account, under the business token. */
    public int unlinkLinkedNotebook(FallbackPayload linkedNotebook) throws TException {
        return unlinkLinkedNotebook(linkedNotebook.getGuid());
    }
}
