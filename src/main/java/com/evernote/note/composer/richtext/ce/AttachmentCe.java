package com.evernote.note.composer.richtext.ce;

import android.content.Context;
import android.net.Uri;

import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.util.JsonBuilder;

import java.io.IOException;

import org.json.JSONObject;

/**
 * An attachment as the editor knows it: a resource of the note plus the reference under which the
 * editor placed it in the content (one resource can stand in several places) and its download state.
 */
public class AttachmentCe extends Attachment {

    /** Where the editor placed this resource in the content. */
    public String mCeReference;

    /** Download states of a resource as the editor shows them (its "downloadstate"). */
    public static final int DOWNLOAD_STATE_NOT_DOWNLOADED = 0;
    public static final int DOWNLOAD_STATE_DOWNLOADED = 1;

    /** How far the resource's data has been downloaded, as the editor shows it. */
    public int mDownloadState;

    public AttachmentCe(Context context, int type, String mutableFilePath, DraftResource res, boolean cached) throws IOException {
        super(context, type, mutableFilePath, res, cached);
    }

    /**
     * An attachment from one entry of the editor's resources answer ({ url, hash, reference,
     * mime }); hash is the resource hash in hex, mime is used when the entry names none.
     */
    public static AttachmentCe fromJson(Context context, String noteGuid, JSONObject json, String hash, String mime) throws IOException {
        String url = json.optString("url", null);
        DraftResource res = new DraftResource(url == null ? null : Uri.parse(url), hexToBytes(hash), json.optString("mime", mime));
        res.mNoteGuid = noteGuid;
        AttachmentCe attachment = new AttachmentCe(context, 0, null, res, false);
        attachment.mCeReference = json.optString("reference", null);
        return attachment;
    }

    /** The fields the editor shows this attachment with (see toMap), with its reference and download state. */
    public JsonBuilder toJson(String hash, boolean local, boolean isActualSize, boolean rawFileSize) {
        return toMap(hash, local, isActualSize, rawFileSize)
                .put("reference", mCeReference)
                .put("downloadstate", mDownloadState);
    }

    /**
     * The download state to show for this attachment, from the state of its file on the device:
     * in a real-time edited note the editor page loads resources itself, so one not on the device
     * is shown as downloaded.
     */
    public int resolveDownloadState(boolean isRteNote, int downloadState) {
        if (isRteNote && downloadState == DOWNLOAD_STATE_NOT_DOWNLOADED) {
            return DOWNLOAD_STATE_DOWNLOADED;
        }
        return downloadState;
    }

    private static byte[] hexToBytes(String hex) {
        if (hex == null) {
            return null;
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }
}
