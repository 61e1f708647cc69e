/*
 * Lists the membership privileges, each tying a drawable icon and title and description string
 * resources to a freeForNow flag.
 */
package com.obnevio.eldaren.membership.common

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.obnevio.eldaren.R

/**
 * freeForNow defaults to false, so COLLECTION, COLLECTION_SINGLE and YXNOTE_CHANNEL_GREEN are
 * false, and only ANNOTATION, TAG and SEARCH pass true.
 */
enum class MembershipFeature(@DrawableRes val iconId: Int, @StringRes val titleId: Int, @StringRes val desId: Int, val freeForNow: Boolean = false) {
    COLLECTION(R.drawable.k_payment_ic_collection, R.string.privilege_collection_title, R.string.privilege_collection_desc),
    COLLECTION_SINGLE(R.drawable.k_payment_ic_collection_single, R.string.privilege_collection_single_title, R.string.privilege_collection_single_desc),
    YXNOTE_CHANNEL_GREEN(R.drawable.ic_logo_elephant_orange, R.string.txt_title_channel_green_yxnote, R.string.txt_tip_channel_green_yxnote),
    ANNOTATION(R.drawable.k_payment_ic_annotation, R.string.privilege_annotation_title, R.string.privilege_annotation_desc, true),
    TAG(R.drawable.k_payment_ic_tag, R.string.privilege_tag_title, R.string.privilege_tag_desc, true),
    SEARCH(R.drawable.k_payment_ic_search, R.string.privilege_search_title, R.string.privilege_search_desc, true);

}
