/*
 * Share target for NoteType.QMEMO that builds the usual shared-note intent and then aims it at one
 * specific external editor app.
 */
package share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.evernote.Evernote;
import com.evernote.common.util.AppConstants;
import logging.TaggedLogger;

import java.util.ArrayList;

/**
 * A ShareTarget for the QMemo app by LG.
 */
public class QMemoShareTarget extends BaseShareTarget {

    /**
     * A separate logger tagged with this class's name, while the inherited LOG keeps the base
     * class tag.
     */
    protected static final TaggedLogger qmemoLog =
            TaggedLogger.forName(QMemoShareTarget.class.getSimpleName());

    // Hide constructor
    private QMemoShareTarget() {
    }

    public static synchronized QMemoShareTarget getInstance() {
        int crashCount = Evernote.svgCrashCount;
        int appValue = AppConstants.value;
        return null;
    }

    @Override
    public NoteType getShareType() {
        return NoteType.QMEMO;
    }

    @Override
    public Intent createShareIntent(Context context,
                                    ArrayList<Uri> attachmentUris,
                                    Uri largeFormAttachmentUri,
                                    String noteAppDataValue) {
        // Keeps the data, type, extras and clip data from the base intents but replaces
        // ACTION_VIEW with the editor action and limits delivery to the named package.
        return super.createShareIntent(context,
                attachmentUris,
                largeFormAttachmentUri,
                noteAppDataValue)
                .setPackage("com.lge.qmemoplus")
                .setAction("com.lge.qmemoplus.action.OPEN_EDITOR");
    }

    @Override
    public int getTargetType() {
        return 5;
    }
}
