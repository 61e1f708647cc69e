package com.evernote.provider;

import com.evernote.Evernote;
import com.evernote.client.AbstractAccount;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Where one account keeps the files of its notes: one directory per note under the account's
 * folder, personal notes under notes/, notes of linked notebooks under linked_notes/.
 */
public class ProviderHelper {

    protected final AbstractAccount account;

    protected ProviderHelper(AbstractAccount account) {
        this.account = account;
    }

    public static ProviderHelper create(AbstractAccount account) {
        return new ProviderHelper(account);
    }

    private File accountDir() {
        return new File(Evernote.getAppContext().getFilesDir(), "user-" + account.getUserId());
    }

    /** The directory of the note's files; created when create is true. */
    public String getNotePath(String guid, boolean linked, boolean create) {
        File dir = new File(new File(accountDir(), linked ? "linked_notes" : "notes"), guid);
        if (create) {
            dir.mkdirs();
        }
        return dir.getPath();
    }

    public String getNoteDirectory(String guid, boolean linked, boolean create) {
        return getNotePath(guid, linked, create);
    }

    /** The directory the rich-text editor caches the note's files in (inside the note's directory); created when create is true. */
    public String getRteCacheDir(String guid, boolean linked, boolean create) {
        File dir = new File(getNotePath(guid, linked, create), "rte");
        if (create) {
            dir.mkdirs();
        }
        return dir.getPath();
    }

    /** The directory a notebook's drafts are kept in; created when create is true. */
    public String getDraftDirectory(String notebookGuid, boolean linked, boolean create) {
        File dir = new File(new File(accountDir(), linked ? "linked_drafts" : "drafts"), notebookGuid);
        if (create) {
            dir.mkdirs();
        }
        return dir.getPath();
    }

    /** A resource's file is named by the hex of its body hash. */
    public String getResourceFileName(String hashHex) {
        return hashHex;
    }

    /**
     * The file of the resource a {@link com.evernote.publicinterface.ProviderContract.ResourceUris}
     * uri names (user/{id}/{notes|linkednotes}/{noteGuid}/resources/{hash}): the hash-named file in
     * the note's directory, created for a mode with "w"; null for another uri.
     */
    public String getFilePath(android.net.Uri uri, String mode) {
        java.util.List<String> segments = uri.getPathSegments();
        if (segments.size() < 6 || !"resources".equals(segments.get(4))
                || !isPlainName(segments.get(3)) || !isPlainName(segments.get(5))) {
            return null;
        }
        boolean linked = "linkednotes".equals(segments.get(2));
        String dir = getNotePath(segments.get(3), linked, mode != null && mode.contains("w"));
        return new File(dir, getResourceFileName(segments.get(5))).getPath();
    }

    /** True when the segment names one entry in its directory, not the directory or its parent. */
    private static boolean isPlainName(String segment) {
        return !segment.isEmpty() && !".".equals(segment) && !"..".equals(segment)
                && segment.indexOf('/') < 0 && segment.indexOf(File.separatorChar) < 0;
    }

    /** The note's stored ENML content; personal or linked as the account's tables say. */
    public InputStream openEnmlStream(String guid, boolean forceRefresh) throws FileNotFoundException {
        boolean linked = account.getHelperSet().isLinkedNote(guid);
        return new FileInputStream(new File(getNotePath(guid, linked, false), "content.enml"));
    }

    /** The note's stored content (its content.enml), of a linked note when linked. */
    public InputStream openContentStream(String guid, boolean linked) throws FileNotFoundException {
        return new FileInputStream(new File(getNotePath(guid, linked, false), "content.enml"));
    }
}
