/*
 * Stateless singleton Kotlin callback that logs its String argument under CeNoteFragment.LOG
 * through IntentUtils.logString and returns an empty string.
 */
package com.evernote.ui.note;

import com.evernote.util.IntentUtils;

public final class LogStringInvoker implements kotlin.jvm.functions.Function1 {

    public static final LogStringInvoker INSTANCE = new LogStringInvoker();

    @Override
    public final Object invoke(Object s) {
        IntentUtils.logString(CeNoteFragment.LOG, (String) s);
        return "";
    }

    private LogStringInvoker() {
    }
}
