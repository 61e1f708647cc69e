/*
 * Runs note store calls for one linked notebook on behalf of a main session. The constructor
 * starts from the main session's token and note store URL, switches to the linked notebook's URLs,
 * then calls refreshAuthentication. When the notebook has a shared-notebook global id, that call
 * trades the main token for a shared-notebook token and replaces the token, URLs and expiry.
 * getLinkInfo then queries through this session with that token, while emailNote reads the note
 * from the local provider and sends it through the main session's connection and token.
 */
package com.evernote.client;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.evernote.publicinterface.ProviderContract;
import com.evernote.thrift.TException;
import tiers.ErrorDetail;
import tiers.NotFoundException;
import tiers.UserException;
import logging.TaggedLogger;
import service.RemoteNoteStore;
import service.SendMessageRequest;
import tiers.LinkInfoOptions;
import userstore.AuthenticationResult;
import function.NoteStoreCall;
import tiers.FallbackPayload;
import tiers.ConflictInfo;

import java.util.List;

public class LinkedNotebookClient extends BaseSession {

    protected static final TaggedLogger LOGGER = TaggedLogger.forName(LinkedNotebookClient.class.getSimpleName());
    private FallbackPayload mLinkedNotebook;

    protected BaseSession mEvernoteSession;
    protected Context mContext;

    /** Guards the token and URLs while they are replaced. */
    protected final Object mUserStoreLock = new Object();
    protected String mNoteStoreUrl;
    protected String mWebPrefixUrl;
    protected String mAuthToken;
    /** When the shared-notebook token runs out (device time, ms); 0 until authenticated. */
    private long mAuthExpiresAt;

    public LinkedNotebookClient(Context context, FallbackPayload linkedNotebook, BaseSession evernoteSession)
            throws TException {
        // Starts from the main session's account and token. When a linked notebook is given, its
        // note store and web prefix URLs are used.
        super(evernoteSession.getAccount(), evernoteSession.getAuthenticationToken());
        this.mLinkedNotebook = linkedNotebook;
        this.mEvernoteSession = evernoteSession;
        mNoteStoreUrl = evernoteSession.getNoteStoreUrl();
        mAuthToken = evernoteSession.getAuthenticationToken();
        if (linkedNotebook != null) {
            mNoteStoreUrl = linkedNotebook.getNoteStoreUrl();
            mWebPrefixUrl = linkedNotebook.getWebApiUrlPrefix();
        }
        this.mContext = context;

        // Runs last because it reads mLinkedNotebook and mEvernoteSession, which must be assigned
        // first; it also dereferences mLinkedNotebook, so the linked notebook must not be null.
        refreshAuthentication();
    }

    /** The linked notebook's note store. */
    @Override
    public String getNoteStoreUrl() {
        return mNoteStoreUrl;
    }

    /** This session's token: the shared-notebook token once authenticated. */
    @Override
    public String getAuthenticationToken() {
        return mAuthToken;
    }

    @Override
    public BusinessSession getBusinessSession(Context context) {
        return mEvernoteSession.getBusinessSession(context);
    }

    /** Runs call with this session as the note store client and the given token; returns its result. */
    public Object callNoteStore(NoteStoreCall call, String authenticationToken) throws Exception {
        return call.invoke(this, authenticationToken);
    }

    /** The link info of this session's linked notebook. */
    public LinkInfo getLinkInfo(LinkInfoOptions options) throws UserException, TException, ErrorDetail, NotFoundException {
        return getLinkInfo(mLinkedNotebook);
    }

    public void emailNote(String noteGuid, List<String> toAddresses, List<String> ccAddresses, String subject, String message) throws UserException, ErrorDetail, NotFoundException, TException {
        ConflictInfo note = null;
        String linkedNotebookGuid = mLinkedNotebook.getGuid();
        AbstractAccount account = getLoggedInAccount();
        Cursor c = null;
        if (account != null) {
            try {
                c = account.getProviderFactory().query(ProviderContract.LinkedNotes.CONTENT_URI, null, "guid=? AND linked_notebook_guid=?", new String[] { noteGuid, linkedNotebookGuid }, null);
                // Only the first row matching both guids is converted; if there is no account or
                // no row, or the read throws, note stays null and the request below is still sent.
                if (c != null && c.moveToFirst()) {
                    note = SyncService.linkedNoteFromCursor(account, c, true);
                } else {
                    LOGGER.errorWithThrowable("linked note not found: " + noteGuid + ", from linked notebook: " + linkedNotebookGuid, null);
                }
            } catch (RuntimeException exception) { // the read throws unchecked (SQLite) errors
                LOGGER.error("Unable to load linked note: " + noteGuid + ", from linked notebook: " + linkedNotebookGuid, exception);
            } finally {
                // Closing in finally releases the cursor on every path, including the caught
                // exception.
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
            // The message goes out through the main session's connection and token, not this
            // session's shared-notebook token.
            sc = mEvernoteSession.getSyncConnection();
            RemoteNoteStore noteStore = sc.getClient();
            noteStore.sendMessage(mEvernoteSession.getAuthenticationToken(), sendRequest);
        } finally {
            // The connection is closed even if sendMessage throws; the exception itself still
            // propagates.
            if (sc != null) {
                sc.close();
            }
        }
    }

    public LinkInfo getLinkInfo(FallbackPayload linkedNotebook) throws UserException, TException, ErrorDetail, NotFoundException {
        LinkInfo result;
        SyncConnection sc = null;

        try {
            sc = getSyncConnection();
            RemoteNoteStore noteStore = sc.getClient();
            String notebookGuid = null;

            // A notebook guid already in the account's provider cache saves the shared-notebook
            // round trip.
            if (getLoggedInAccount() != null) {
                notebookGuid = getLoggedInAccount().getProviderCache().getNotebookGuid(linkedNotebook.getGuid());
            }
            result = new LinkInfo(linkedNotebook);

            // Without a cached guid, the shared notebook is fetched and supplies the guid, so
            // result.sharedNotebook is set only on this path and stays null when the cache
            // answered.
            if (notebookGuid == null) {
                result.sharedNotebook = noteStore.getSharedNotebook(getAuthenticationToken());
                notebookGuid = result.sharedNotebook.getNotebookGuid();
            }

            // Both calls use getAuthenticationToken(), which is the shared-notebook token after a
            // successful refresh and the main session's token otherwise.
            result.notebook = noteStore.getNotebook(getAuthenticationToken(), notebookGuid);

        } finally {
            if (sc != null) {
                sc.close();
            }
        }

        return result;
    }

    @Nullable
    protected AbstractAccount getLoggedInAccount() {
        return mEvernoteSession.getAccount();
    }

    /** Reauthentication is needed once the shared-notebook token has run out. */
    public boolean needReauthentication() {
        // mAuthExpiresAt is 0 until a refresh succeeds, so this returns true for a session that
        // has not authenticated through a global id.
        return System.currentTimeMillis() >= mAuthExpiresAt;
    }

    /** Sets when the token runs out, as a span from now. */
    protected void setAuthExpired(long expiresInMillis) {
        // The server's expiration minus its own current time gives a span, which is added to the
        // device clock so clock skew does not shift it: server time 1,000,000 and expiration
        // 4,600,000 give 3,600,000 ms, so at device time 5,000,000 the token counts as expired
        // from 8,600,000.
        mAuthExpiresAt = System.currentTimeMillis() + expiresInMillis;
    }

    public void refreshAuthentication() throws UserException, ErrorDetail, TException, NotFoundException {
        // The token and URLs are replaced while holding mUserStoreLock.
        synchronized (mUserStoreLock) {
            if (mLinkedNotebook.isSetSharedNotebookGlobalId()) {

                SyncConnection sc = null;

                try {
                    sc = getSyncConnection();
                    RemoteNoteStore noteStore = sc.getClient();

                    // Authenticates with the main session's token rather than mAuthToken, so a
                    // refresh does not depend on this session's own token still being valid.
                    AuthenticationResult authResult = noteStore.authenticateSharedNotebook(mLinkedNotebook.getSharedNotebookGlobalId(), mEvernoteSession.getAuthenticationToken());

                    setAuthExpired(authResult.getExpiration() - authResult.getCurrentTime());
                    mNoteStoreUrl = authResult.getNoteStoreUrl();
                    mWebPrefixUrl = authResult.getWebApiUrlPrefix();
                    mAuthToken = authResult.getAuthenticationToken();

                } finally {
                    if (sc != null) {
                        sc.close();
                    }
                }
            } else if (TextUtils.isEmpty(mLinkedNotebook.getUri())) {
                LOGGER.debugWithThrowable("share key is null, throwing an exception", null);
                throw new UserException();
            }
        }
    }
}
