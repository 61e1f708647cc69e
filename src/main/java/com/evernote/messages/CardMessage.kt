/*
 * Builds a card view from resource ids: title, body, optional SVG image, optional background
 * colour, and one button per position of its CardAction. The setters only store options, so they
 * must be called before createView for those options to apply. Each createView call inflates a new
 * view. Its close control, and any button whose action returns true, hide that view.
 */
package com.evernote.messages

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.RawRes
import androidx.annotation.StringRes
import com.evernote.client.AbstractAccount
import com.evernote.client.AppAccountInfo
import com.evernote.ui.widget.SvgImageView
import com.obnevio.eldaren.R

/**
 * A card built from a title, a body, an SVG image and a background colour, with the buttons of
 * its CardAction. A button whose action answers true, or the close control, hides the card.
 */
open class CardMessage(
    protected val activity: Activity,
    protected val account: AbstractAccount?,
    @StringRes private val titleRes: Int,
    @StringRes private val bodyRes: Int,
    @RawRes private val imageRes: Int,
    @ColorRes private val backgroundColorRes: Int = 0
) : CardActions {

    /**
     * Defaults to true, so the close control shows unless setCloseable(false) is called.
     */
    private var closeable = true
    /**
     * When this is null, the card has no buttons.
     */
    private var actions: CardActions.CardAction? = null
    private var buttonGravity = Gravity.END
    private var buttonStyle = 0

    /** Where the buttons sit in their row: 0 start, 1 end (as laid out), 2 centre. */
    fun setButtonPosition(position: Int) {
        // Any other value, including 1, gives END; for example, 3 puts the buttons at the end.
        buttonGravity = when (position) {
            0 -> Gravity.START
            2 -> Gravity.CENTER_HORIZONTAL
            else -> Gravity.END
        }
    }

    /** 1 draws the buttons borderless (text only), 0 as plain buttons. */
    fun setButtonStyle(style: Int) {
        buttonStyle = style
    }

    fun setCloseable(closeable: Boolean) {
        this.closeable = closeable
    }

    fun setActions(actions: CardActions.CardAction?) {
        this.actions = actions
    }

    fun setActions(callback: CardActions.Callback) {
        // Wraps the callback so each call is passed straight through; a later setActions call
        // replaces it.
        actions = object : CardActions.CardAction {
            override fun size(): Int = callback.size()

            override fun getActionLabel(position: Int): String? = callback.getLabel(position)

            override fun performAction(position: Int): Boolean = callback.onAction(position)
        }
    }

    override fun createView(context: Context, accountInfo: AppAccountInfo?, container: ViewGroup?): View {
        // Inflates without attaching, so the caller adds the view itself; the container may be
        // null.
        val view = LayoutInflater.from(context).inflate(R.layout.message_card, container, false)
        // A value of 0 means no colour was given, so the layout's own background is kept.
        if (backgroundColorRes != 0) {
            view.setBackgroundColor(context.resources.getColor(backgroundColorRes, context.theme))
        }
        view.findViewById<TextView>(R.id.title).setText(titleRes)
        view.findViewById<TextView>(R.id.body).setText(bodyRes)
        val image = view.findViewById<SvgImageView>(R.id.message_card_image)
        // An image id of 0 hides the image view instead of leaving it empty.
        if (imageRes != 0) {
            image.setRawResourceId(imageRes)
        } else {
            image.visibility = View.GONE
        }
        val close = view.findViewById<View>(R.id.message_card_close)
        close.visibility = if (closeable) View.VISIBLE else View.GONE
        // Only hides this card's view; the actions are not told.
        close.setOnClickListener { view.visibility = View.GONE }
        val buttons = view.findViewById<LinearLayout>(R.id.message_card_actions)
        buttons.gravity = buttonGravity
        actions?.let { cardActions ->
            for (position in 0 until cardActions.size()) {
                // Style 1 gives borderless buttons, and any other value gives plain ones.
                val button = Button(context, null, if (buttonStyle == 1) android.R.attr.borderlessButtonStyle else android.R.attr.buttonStyle)
                button.text = cardActions.getActionLabel(position)
                button.setOnClickListener {
                    // The card hides only when the action returns true; on false it stays visible.
                    if (cardActions.performAction(position)) {
                        view.visibility = View.GONE
                    }
                }
                buttons.addView(button)
            }
        }
        return view
    }
}
