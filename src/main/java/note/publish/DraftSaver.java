/*
 * Turns web content and its base64 resources into a new note draft. prepare stores the title,
 * content and notebook, and setResourceCount sets how many resources to expect. Each
 * processResource call writes one resource to a temp file, attaches it and rewrites its hash in
 * the content. Once the processed count reaches the expected count, saveDraft saves a NewNoteDraft
 * fed by a PublicNoteDraft that reads this object's fields. The host gets onSaveResult 1 on
 * success and 0 on cancel or failure.
 */
package note.publish;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.evernote.Evernote;
import com.evernote.client.AbstractAccount;
import com.evernote.database.type.Resource;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.draft.NewNoteDraft;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.officialnotebook.ui.OfficialNotebookWebActivity;
import com.evernote.ui.helper.ScreenUtils;
import com.evernote.util.ServiceLocator;
import com.evernote.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import exportlistener.ExportCallback;
import logging.TaggedLogger;
import text2.LayoutUtils;

public class DraftSaver {
    protected static final TaggedLogger LOG;
    /**
     * Set by cancel; a later saveDraft then reports 0 instead of saving.
     */
    private boolean cancelled;
    private NewNoteDraft draft;
    private DraftHost host;
    String content;
    List<DraftResource> resources = new ArrayList();
    /**
     * Counts processResource calls, failed ones included; the save fires only when it equals
     * totalCount, so setResourceCount must come first.
     */
    private int processedCount;
    public String notebookGuid;
    String title;
    private int totalCount;

    public static interface DraftHost {
    }

    static {
        LOG = TaggedLogger.forName(DraftSaver.class.getSimpleName());
    }

    /**
     * Builds a temp file name from the source path. The suffix runs from the last dot. The prefix
     * runs from the last slash to the last dot, with characters other than letters, digits, dot
     * and dash turned into underscores. Example: img/My Photo.png?w=1 gives prefix _My_Photo and
     * suffix .png.
     */
    private File createResourceFile(String str, boolean filter) throws IOException {
        String stripQuery;
        String substring;
        String str2 = null;
        int lastIndexOf;
        if (filter) {
            stripQuery = stripQuery(str);
        } else {
            stripQuery = str;
        }
        lastIndexOf = stripQuery.lastIndexOf(".");
        if (lastIndexOf != -1) {
            substring = stripQuery.substring(lastIndexOf);
        } else {
            substring = null;
        }
        String stripQuery2 = stripQuery(str);
        // The kept part starts at the slash itself, so the prefix begins with an underscore.
        lastIndexOf = stripQuery2.lastIndexOf("/");
        if (lastIndexOf != -1) {
            stripQuery2 = stripQuery2.substring(lastIndexOf);
            int lastIndexOf2 = stripQuery2.lastIndexOf(".");
            String substring2 = lastIndexOf2 != -1 ? stripQuery2.substring(0, lastIndexOf2) : stripQuery2;
            if (substring2 != null) {
                str2 = substring2.replaceAll("[^a-zA-Z0-9.-]", "_");
            }
        }
        // File.createTempFile rejects prefixes under three characters, so _a becomes _a___ and a
        // path with no slash gets ___.
        if (str2 == null || str2.length() < 3) {
            str2 = (str2 == null ? "" : str2) + "___";
        }
        return File.createTempFile(str2, substring, new File(ServiceLocator.file().getDefaultTempPath()));
    }

    /**
     * Errors are only logged, so the caller goes on with an empty or partial file.
     */
    private void writeBase64ToFile(String value, String str2) {
        FileOutputStream fileOutputStream = null;
        try {
            byte[] decode = Base64.decode(value, 0);
            fileOutputStream = new FileOutputStream(str2);
            fileOutputStream.write(decode);
        } catch (Exception e) {
            LOG.errorWithThrowable("" + e.getMessage(), null);
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e2) {
                    LOG.errorWithThrowable(new StringBuilder().append("").append(e2.getMessage()).toString(), null);
                }
            }
        }
    }

    /**
     * Cuts at the first question mark, so a.png?x=1 becomes a.png; empty text gives an empty
     * string.
     */
    private String stripQuery(String str) {
        if (StringUtils.isEmptyText(str)) {
            return "";
        }
        int indexOf = str.indexOf("?");
        if (indexOf != -1) {
            return str.substring(0, indexOf);
        }
        return str;
    }

    /**
     * An IOException is logged and the resource is left out, yet processResource still counts it.
     */
    private void addResource(File file, String hash) {
        try {
            Attachment update = new Attachment(Evernote.getAppContext(), Uri.fromFile(file), null);
            String newHash = update.getHash();
            // point references in the content from the source hash to the attachment's hash
            if (!TextUtils.isEmpty(this.content)) {
                this.content = this.content.replaceAll(hash, newHash);
            }
            this.resources.add(update);
        } catch (IOException e) {
            LOG.errorWithThrowable(LayoutUtils.newBuilder("updateResources:: exception: ").append(e.getMessage()).toString(), null);
        }
    }

    /**
     * Discards any draft already built and reports 0; if discard throws, the error is logged and
     * the host is not told.
     */
    public void cancel() {
        this.cancelled = true;
        try {
            if (this.draft != null) {
                this.draft.discard();
            }
            if (this.host != null) {
                ((OfficialNotebookWebActivity) this.host).onSaveResult(0);
            }
        } catch (IOException e) {
            LOG.errorWithThrowable(LayoutUtils.newBuilder("cancelCreateNote:: exception: ").append(e.getMessage()).toString(), null);
        }
    }

    /**
     * The internal calls pass null for all three arguments, so PublicNoteDraft writes no app data
     * and adds no tags. Any exception is logged and reported as 0.
     */
    public void saveDraft(String str, ExportCallback exportCallback, String str2) {
        try {
            if (!this.cancelled) {
                this.draft = new NewNoteDraft(Evernote.getAppContext(), str2, this.notebookGuid, false, false, new PublicNoteDraft(this, exportCallback, str), ServiceLocator.accountManager().getAccount());
                this.draft.save();
                if (this.host != null) {
                    ((OfficialNotebookWebActivity) this.host).onSaveResult(1);
                }
            } else if (this.host != null) {
                ((OfficialNotebookWebActivity) this.host).onSaveResult(0);
            }
        } catch (Exception e) {
            LOG.errorWithThrowable(LayoutUtils.newBuilder("saveDraft:: exception: ").append(e.getMessage()).toString(), null);
            if (this.host != null) {
                ((OfficialNotebookWebActivity) this.host).onSaveResult(0);
            }
        }
    }

    /**
     * Does nothing when content str3 is empty; a blank notebook guid falls back to the account's
     * default notebook.
     */
    public void prepare(String str, String str2, String str3, DraftHost host) {
        AbstractAccount account = ServiceLocator.accountManager().getAccount();
        if (!StringUtils.isEmptyText(str3)) {
            if (StringUtils.isEmptyText(str2)) {
                str2 = account.getAccountInfo().getDefaultNotebookGuid();
            }
            this.title = str;
            this.content = str3;
            this.notebookGuid = str2;
            this.host = host;
            if (host != null) {
                ((OfficialNotebookWebActivity) host).betterShowDialog(830);
            }
        }
    }

    public void processResource(com.evernote.officialnotebook.model.Resource resource) {
        try {
            File createResourceFile = createResourceFile(resource.src, true);
            if (createResourceFile != null) {
                writeBase64ToFile(resource.value, createResourceFile.getAbsolutePath());
            }
            addResource(createResourceFile, resource.hash);
            // This point is reached only if nothing above threw. A resource that throws is counted
            // in the catch below instead, so the save still fires.
            this.processedCount++;
            if (this.processedCount == this.totalCount) {
                saveDraft(null, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.processedCount++;
            if (this.processedCount == this.totalCount) {
                saveDraft(null, null, null);
            }
        }
    }

    /**
     * With zero resources there is nothing to wait for, so the draft is saved at once.
     */
    public void setResourceCount(int n) {
        this.totalCount = n;
        if (n == 0) {
            saveDraft(null, null, null);
        }
    }
}
