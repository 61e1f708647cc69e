/*
 * Wraps one CardMessage, built at construction from the given title, body and image resources, and
 * forwards every call to it. The close flag and action callback go to that same card, and
 * createMessageCard asks it for its view.
 */
package com.evernote.messages

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.annotation.RawRes
import androidx.annotation.StringRes
import com.evernote.client.AbstractAccount
import com.evernote.client.AppAccountInfo

/**
 * A banner card for the top of a list, whose buttons are answered by a CardActions.Callback.
 */
class MessageBannerHelper(
    activity: Activity,
    account: AbstractAccount?,
    @StringRes titleRes: Int,
    @StringRes bodyRes: Int,
    @RawRes imageRes: Int
) {
    private val card = CardMessage(activity, account, titleRes, bodyRes, imageRes)

    fun setCloseEnabled(enabled: Boolean) {
        card.setCloseable(enabled)
    }

    fun setListener(listener: CardActions.Callback) {
        card.setActions(listener)
    }

    /**
     * The account info and container are passed straight to the card; the helper adds nothing to
     * the view.
     */
    fun createMessageCard(context: Context, accountInfo: AppAccountInfo?, container: ViewGroup?): View =
        card.createView(context, accountInfo, container)
}
