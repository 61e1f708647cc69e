package com.evernote.sharing;

import android.os.Bundle;

import com.evernote.android.plurals.PluralFormatter;
import com.evernote.client.AbstractAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.ui.helper.ScreenUtils;
import com.evernote.ui.helper.ShareUtils;

import logging.TaggedLogger;

/**
 * What one sharing screen works on: the item shared (title, guids, where the share started and
 * its extras), the account it is shared from and the helpers the screen uses.
 */
public class SharingModel {
    public final TaggedLogger log;
    public final ShareUtils shareUtils;
    public final ScreenUtils screenUtils;
    public final PluralFormatter formatter;
    public final AppAccountInfo accountInfo;
    public final AbstractAccount account;
    public final String title;
    public final String guid;
    public final String linkedGuid;
    public final String source;
    public final Bundle extras;

    public SharingModel(TaggedLogger log, ShareUtils shareUtils, ScreenUtils screenUtils, PluralFormatter formatter,
                        AppAccountInfo accountInfo, AbstractAccount account, String title, String guid,
                        String linkedGuid, String source, Bundle extras) {
        this.log = log;
        this.shareUtils = shareUtils;
        this.screenUtils = screenUtils;
        this.formatter = formatter;
        this.accountInfo = accountInfo;
        this.account = account;
        this.title = title;
        this.guid = guid;
        this.linkedGuid = linkedGuid;
        this.source = source;
        this.extras = extras;
    }
}
