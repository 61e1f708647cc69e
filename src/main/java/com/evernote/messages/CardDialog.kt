/*
 * Shows one card in a dialog with no title over the given activity. The card's view is built again
 * each time the dialog is created.
 */
package com.evernote.messages

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Window
import com.evernote.client.AppAccountInfo

/**
 * Shows a card in a dialog of its own.
 */
class CardDialog(
    private val activity: Activity,
    private val accountInfo: AppAccountInfo?,
    private val card: CardActions
) : Dialog(activity) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must come before setContentView, because Android rejects window features requested
        // after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(card.createView(activity, accountInfo, null))
    }
}
