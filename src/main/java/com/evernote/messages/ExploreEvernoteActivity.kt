/*
 * Fills the screen with a CardMessage that has a tablet or phone image, no close control and one
 * OK button. OK finishes the activity, and finishing marks the explore dialog COMPLETE in
 * InspirationalCards.
 */
package com.evernote.messages

import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.evernote.util.TabletUtils
import com.evernote.util.ServiceLocator
import com.obnevio.eldaren.R

/**
 * The "explore the app" card on a screen of its own. Its OK button, like leaving the screen,
 * completes the explore dialog of the inspirational cards.
 */
class ExploreEvernoteActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Picks the tablet or phone image depending on the device.
        val image = if (TabletUtils.isTablet()) R.raw.explore_evernote_tablet else R.raw.explore_evernote_phone
        val account = ServiceLocator.accountManager().account
        val card = CardMessage(this, account,
                R.string.card_explore_evernote_for_more_title,
                R.string.card_explore_evernote_for_more_body,
                image,
                R.color.card_inspire_menu_bg)
        // With no close control, OK is the card's only action.
        card.setCloseable(false)
        card.setActions(object : CardActions.CardAction {
            // Only position 0 is used, so the row holds just the OK button.
            override fun size(): Int = 1

            override fun getActionLabel(position: Int): String? =
                if (position == 0) getString(R.string.ok) else null

            // Finishes the activity for the only position; returning true also hides the card.
            override fun performAction(position: Int): Boolean {
                finish()
                return true
            }
        })
        val container = FrameLayout(this)
        container.addView(card.createView(this, account.info(), container))
        setContentView(container)
    }

    /**
     * Every call to finish, including the one from OK, marks the explore dialog complete first.
     */
    override fun finish() {
        InspirationalCards.completeExploreEvernoteDialog(this)
        super.finish()
    }
}
