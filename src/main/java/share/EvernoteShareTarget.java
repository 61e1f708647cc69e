/*
 * Share target that reports NoteType.EVERNOTE and target type 5 and relies on BaseShareTarget for
 * queuing, tracking and intent building. Its private constructor means only this class can create
 * an instance.
 */
package share;

import com.evernote.Evernote;
import com.evernote.common.util.AppConstants;
import logging.TaggedLogger;

/**
 * The ShareTarget for the Evernote stack of apps.
 */
public class EvernoteShareTarget extends BaseShareTarget {

    static {
        TaggedLogger.forName(EvernoteShareTarget.class.getSimpleName());
        int crashCount = Evernote.svgCrashCount;
        int appValue = AppConstants.value;
    }

    // Hide constructor
    private EvernoteShareTarget() {
    }

    public static synchronized EvernoteShareTarget getInstance() {
        return null;
    }

    @Override
    public NoteType getShareType() {
        return NoteType.EVERNOTE;
    }

    @Override
    public int getTargetType() {
        return 5;
    }
}
