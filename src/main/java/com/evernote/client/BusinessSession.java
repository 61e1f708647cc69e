package com.evernote.client;

import android.content.Context;

import com.evernote.thrift.TException;

import java.util.List;

import service.SendMessageRequest;
import tiers.ErrorDetail;
import tiers.FallbackPayload;
import tiers.NotFoundException;
import tiers.UserException;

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

    /** Emails a business note (by its guid) through the business note store, under the business token. */
    public void emailNote(String noteGuid, List<String> toAddresses, List<String> ccAddresses, String subject, String message)
            throws UserException, ErrorDetail, NotFoundException, TException {
        SendMessageRequest sendRequest = new SendMessageRequest();
        sendRequest.setGuid(noteGuid);
        sendRequest.setToAddresses(toAddresses);
        sendRequest.setCcAddresses(ccAddresses);
        sendRequest.setSubject(subject);
        sendRequest.setMessage(message);
        SyncConnection sc = null;
        try {
            sc = getSyncConnection();
            sc.getClient().sendMessage(getAuthenticationToken(), sendRequest);
        } finally {
            if (sc != null) {
                sc.close();
            }
        }
    }

    /** Creates the workspace in the business through the user store, under the business token; the service's copy comes back. */
    public workspaces.Workspace createWorkspace(workspaces.Workspace workspace)
            throws UserException, ErrorDetail, TException {
        return getUserStoreClient().createWorkspace(getAuthenticationToken(), workspace);
    }

    /** Updates the workspace in the business through the user store, under the business token; the service's copy comes back. */
    public workspaces.Workspace updateWorkspace(workspaces.Workspace workspace)
            throws UserException, ErrorDetail, NotFoundException, TException {
        return getUserStoreClient().updateWorkspace(getAuthenticationToken(), workspace);
    }
}
