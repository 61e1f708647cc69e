package com.evernote.messages

import android.app.Activity
import com.evernote.client.AbstractAccount
import com.obnevio.eldaren.R

/**
 * The search results card about searching inside attachments: SEARCH_ATTACHMENTS_EDUCATION tells
 * a premium user that attachments are searched, SEARCH_ATTACHMENTS_UPSELL offers it to others.
 */
class SearchAttachmentsCard(activity: Activity, account: AbstractAccount?, kind: MessageType.CardKind) : CardMessage(
    activity, account,
    if (kind == MessageType.CardKind.SEARCH_ATTACHMENTS_UPSELL) R.string.search_attachments_upsell_title else R.string.search_attachments_education_title,
    if (kind == MessageType.CardKind.SEARCH_ATTACHMENTS_UPSELL) R.string.search_attachments_upsell_body else R.string.search_attachments_education_body,
    0
)
