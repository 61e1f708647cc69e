/*
 * RxJava mapping step that fills in a smart tag's name from its guid through the account's
 * saved-search provider.
 */
package com.evernote.ui;

import com.evernote.client.AbstractAccount;

class SmartTagInfoLoader implements io.reactivex.functions.Function {
    final AbstractAccount account;

    SmartTagInfoLoader(AbstractAccount abstractAccount) {
        this.account = abstractAccount;
    }

    @Override // io.reactivex.functions.Function
    public Object apply(Object obj) throws Exception {
        SmartNotebookSettingsActivity.SmartTagInfo smartTagInfo = (SmartNotebookSettingsActivity.SmartTagInfo) obj;
        // Without a tag guid the item passes through unchanged.
        if (smartTagInfo.tagGuid != null) {
            smartTagInfo.tagName = this.account.getSavedSearchProvider().getTagName(smartTagInfo.tagGuid, smartTagInfo.tagLinked);
        }
        // The same object is returned after being changed in place.
        return smartTagInfo;
    }
}
