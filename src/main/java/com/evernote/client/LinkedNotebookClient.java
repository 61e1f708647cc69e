package com.evernote.client;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import auth.AuthResult;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.thrift.TException;
import tiers.ErrorDetail;
import tiers.NotFoundException;
import tiers.UserException;
import logging.TaggedLogger;
import service.RemoteNoteStore;
import service.SendMessageRequest;
import tiers.FallbackPayload;
import tiers.ConflictInfo;

import java.io.IOException;
import java.util.List;

/**
 * Session bound to one linked notebook. It uses that notebook's note store URLs and gets its token
 * by authenticating the share with the main session's token.
 */
public class LinkedNotebookClient extends BusinessSession {

    protected static final TaggedLogger LOGGER = TaggedLogger.forName(LinkedNotebookClient.class.getSimpleName());
    private FallbackPayload mLinkedNotebook;

    protected NoteStoreClient mEvernoteSession;
    protected Context mContext;

    public LinkedNotebookClient(Context context, FallbackPayload linkedNotebook, NoteStoreClient evernoteSession)
            throws TException, Authentication.AuthException, UserException, ErrorDetail, NotFoundException {
        // Starts from the main session's URLs. When a linked notebook is given, its note store and
        // web prefix URLs replace them before the utility URL is rebuilt.
        super(evernoteSession.getServiceUrl(), evernoteSession.getUserStoreUrl());
        this.mLinkedNotebook = linkedNotebook;
        this.mEvernoteSession = evernoteSession;
        if (linkedNotebook != null) {
            mNoteStoreUrl = linkedNotebook.getNoteStoreUrl();
            mWebPrefixUrl = linkedNotebook.getWebApiUrlPrefix();
            updateUtilityUrl();
        }
        this.mContext = context;

        // Runs last so the URLs and the main session are already set. If authentication throws,
        // construction fails.
        refreshAuthentication();
    }

    @Override
    public void emailNote(String noteGuid, List<String> toAddresses, List<String> ccAddresses, String subject, String message) throws UserException, ErrorDetail, NotFoundException, TException {
        ConflictInfo note = null;
        String linkedNotebookGuid = mLinkedNotebook.getGuid();
        AbstractAccount account = getLoggedInAccount();
        Cursor c = null;
        if (account != null) {
            try {
                // The note is looked up locally by both note guid and linked notebook guid. If it
                // is not found, or the read fails, the message is still sent with a null note.
                c = account.getProviderFactory().query(EvernoteContract.NoteContract.CONTENT_URI, null, "guid=? AND linked_notebook_guid=?", new String[] { noteGuid, linkedNotebookGuid }, null);
                if (c != null && c.moveToFirst()) {
                    note = SyncService.conflictInfoFromCursor(account, c, true, false);
                } else {
                    LOGGER.error("linked note not found: " + noteGuid + ", from linked notebook: " + linkedNotebookGuid, null);
                }
            } catch (IOException exception) {
                LOGGER.error("Unable to load linked note: " + noteGuid + ", from linked notebook: " + linkedNotebookGuid, exception);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }

        SendMessageRequest sendRequest = new SendMessageRequest();
        sendRequest.setNote(note);
        sendRequest.setToAddresses(toAddresses);
        sendRequest.setCcAddresses(ccAddresses);
        sendRequest.setSubject(subject);
        sendRequest.setMessage(message);

        SyncConnection sc = null;

        try {
            // Sending goes through the main session's connection and token, not this linked
            // session's.
            sc = mEvernoteSession.getSyncConnection();
            RemoteNoteStore noteStore = sc.getClient();
            noteStore.sendMessage(mEvernoteSession.getAuthenticationToken(), sendRequest);
        } finally {
            if (sc != null) {
                sc.close();
            }
        }
    }

    @Override
    public LinkInfo getLinkInfo(FallbackPayload linkedNotebook) throws UserException, TException, ErrorDetail, NotFoundException {
        LinkInfo result;
        SyncConnection sc = null;

        try {
            // The notebook lookup goes through this session's connection and token, that is, the
            // linked notebook's note store.
            sc = getSyncConnection();
            RemoteNoteStore noteStore = sc.getClient();
            String notebookGuid = null;

            // A cached notebook guid skips the shared-notebook call, and sharedNotebook then stays
            // null.
            if (getLoggedInAccount() != null) {
                notebookGuid = getLoggedInAccount().getProviderCache().getNotebookGuid(linkedNotebook.getGuid());
            }
            result = new LinkInfo(linkedNotebook);

            if (notebookGuid == null) {
                result.sharedNotebook = noteStore.getSharedNotebook(getAuthenticationToken());
                notebookGuid = result.sharedNotebook.getNotebookGuid();
            }

            result.notebook = noteStore.getNotebook(getAuthenticationToken(), notebookGuid);

        } finally {
            if (sc != null) {
                sc.close();
            }
        }

        return result;
    }

    @Nullable
    @Override
    protected AbstractAccount getLoggedInAccount() {
        return mEvernoteSession.getLoggedInAccount();
    }

    @Override
    public boolean needReauthentication() {
        // Reauthentication is needed if either the main session or this linked session needs it.
        return mEvernoteSession.needReauthentication() || super.needReauthentication();
    }

    @Override
    public void refreshAuthentication() throws UserException, ErrorDetail, TException, NotFoundException {
        // The token, user and URLs are replaced while holding mUserStoreLock.
        synchronized (mUserStoreLock) {
            if (mLinkedNotebook.isSetSharedNotebookGlobalId()) {

                SyncConnection sc = null;

                try {
                    sc = getSyncConnection();
                    RemoteNoteStore noteStore = sc.getClient();

                    AuthResult authResult = noteStore.authenticateSharedNotebook(mLinkedNotebook.getSharedNotebookGlobalId(), mEvernoteSession.getAuthenticationToken());

                    // Expiry is passed as a span of server times, so the device clock does not
                    // enter into it. For example, an expiration of 1,000,000 and a current time of
                    // 400,000 give 600,000.
                    setAuthExpired(authResult.getExpiration() - authResult.getCurrentTime());
                    mUser = authResult.getUser();
                    mNoteStoreUrl = authResult.getNoteStoreUrl();
                    mWebPrefixUrl = authResult.getWebApiUrlPrefix();
                    mAuthToken = authResult.getAuthenticationToken();

                    storeUrls(authResult.getUrls());

                    // Rebuilt only after the new URLs have been stored.
                    updateUtilityUrl();
                    userInfoUpdated();

                } finally {
                    if (sc != null) {
                        sc.close();
                    }
                }
            } else if (TextUtils.isEmpty(mLinkedNotebook.getUri())) {
                LOGGER.debug("share key is null, throwing an exception", null);
                throw new UserException();
            }
        }
    }
}
