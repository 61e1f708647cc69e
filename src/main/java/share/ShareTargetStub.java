/*
 * Abstract share target whose getInstance returns null, so flushAll skips it.
 */
package share;

import com.evernote.Evernote;
import com.evernote.common.util.AppConstants;

public abstract class ShareTargetStub extends BaseShareTarget {

    public static synchronized ShareTargetStub getInstance() {
        int crashCount = Evernote.svgCrashCount;
        int appValue = AppConstants.value;
        return null;
    }

}
