/*
 * Emits default smart-tag entries, one per name in the sticker default-tag resource array, each
 * set to the account's default notebook. The stream then completes.
 */
package com.evernote.ui;

import android.content.Context;
import android.text.TextUtils;

import com.evernote.Evernote;
import com.evernote.client.AbstractAccount;
import com.evernote.util.CollectionUtils;
import com.obnevio.eldaren.R;

class SmartTagInfoSubscriber implements io.reactivex.ObservableOnSubscribe<SmartNotebookSettingsActivity.SmartTagInfo> {
    final AbstractAccount account;

    SmartTagInfoSubscriber(AbstractAccount abstractAccount) {
        this.account = abstractAccount;
    }

    @Override // io.reactivex.ObservableOnSubscribe
    public void subscribe(io.reactivex.ObservableEmitter<SmartNotebookSettingsActivity.SmartTagInfo> observableEmitter) throws Exception {
        Context appContext = Evernote.getAppContext();
        try {
            String[] tagNames = null;
            try {
                // Empty strings are removed from the resource array, and a failure to read it is
                // logged.
                tagNames = CollectionUtils.removeEmptyStrings(appContext.getResources().getStringArray(R.array.amsc_smartnb_sticker_default_tag), false);
            } catch (Throwable th) {
                SmartNotebookSettingsActivity.LOG.errorWithThrowable(th, null);
            }
            if (tagNames == null) {
                // With no names, nothing is emitted; the finally block still completes the stream.
                return;
            }
            // The default notebook is looked up once and shared by every entry.
            String notebookGuid = this.account.getAccountInfo().getDefaultNotebookGuid();
            String notebookName = null;
            if (!TextUtils.isEmpty(notebookGuid)) {
                // An empty guid leaves the notebook name null.
                notebookName = this.account.getProviderCache().getNotebookName(notebookGuid, false);
            }
            for (int i = 0; i < tagNames.length; i++) {
                // The i-th name pairs with the i-th entry of Stickers.IDS, so the order of the
                // resource array decides which sticker gets which tag.
                SmartNotebookSettingsActivity.SmartTagInfo smartTagInfo = new SmartNotebookSettingsActivity.SmartTagInfo(SmartNotebookSettingsActivity.Stickers.IDS[i]);
                smartTagInfo.tagName = tagNames[i];
                smartTagInfo.notebookGuid = notebookGuid;
                smartTagInfo.notebookName = notebookName;
                observableEmitter.onNext(smartTagInfo);
            }
        } finally {
            // The stream completes on every path, failures included.
            observableEmitter.onComplete();
        }
    }
}
