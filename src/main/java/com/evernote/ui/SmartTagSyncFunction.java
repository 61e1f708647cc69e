/*
 * RxJava mapping step that fills in each smart tag's notebook name and gives tags without a
 * notebook the default notebook. It stores that choice in the smart tags table. The default guid
 * and name are cached in the function, so one instance should serve one stream.
 */
package com.evernote.ui;

import android.content.ContentValues;

import com.evernote.client.AbstractAccount;
import com.evernote.publicinterface.EvernoteContract;

class SmartTagSyncFunction implements io.reactivex.functions.Function {
    /**
     * Stays null until a default guid is found; while it is null, the lookup is repeated for the
     * next item.
     */
    private String cachedGuid;
    private String cachedName;
    final AbstractAccount account;

    SmartTagSyncFunction(AbstractAccount abstractAccount) {
        this.account = abstractAccount;
    }

    @Override // io.reactivex.functions.Function
    public Object apply(Object obj) throws Exception {
        SmartNotebookSettingsActivity.SmartTagInfo smartTagInfo = (SmartNotebookSettingsActivity.SmartTagInfo) obj;
        if (smartTagInfo.notebookGuid != null) {
            // Tags that already have a notebook just get its name, using their own linked flag.
            smartTagInfo.notebookName = this.account.getProviderCache().getNotebookName(smartTagInfo.notebookGuid, smartTagInfo.notebookLinked);
        } else {
            // Stickers without a notebook fall back to the default one, looked up once.
            if (this.cachedGuid == null) {
                String defaultGuid = this.account.getAccountInfo().getDefaultNotebookGuid();
                this.cachedGuid = defaultGuid;
                // The name is looked up as non-linked, and only when a guid exists.
                this.cachedName = defaultGuid != null ? this.account.getProviderCache().getNotebookName(this.cachedGuid, false) : null;
            }
            if (this.cachedGuid != null) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("notebook_guid", this.cachedGuid);
                // Writes the default guid into the smart tag row whose sticker_id matches this
                // item.
                this.account.getSearchCache().update(EvernoteContract.SmartTags.CONTENT_URI, contentValues, "sticker_id=?", new String[]{String.valueOf(smartTagInfo.stickerId)});
                smartTagInfo.notebookName = this.cachedName;
                smartTagInfo.notebookGuid = this.cachedGuid;
                // The default notebook is treated as personal, so both the linked and business
                // flags are cleared.
                smartTagInfo.notebookLinked = false;
                smartTagInfo.notebookBusiness = false;
            }
        }
        SmartNotebookSettingsActivity.LOG.debugWithThrowable("smart tags: " + smartTagInfo, null);
        return smartTagInfo;
    }
}
