/*
 * Builds intents that open EldarenMainActivity on a screen chosen by a FRAGMENT_ID extra, or the
 * app as its launcher does, and picks the activity classes used to show message threads and notes.
 * The note routers depend on isCeAccount, which reads the isCe flag from the network component
 * that ComponentRegistry gives for the app context. Each call reads that flag again, so the chosen
 * class follows whatever account state the registry holds at that moment.
 */
package eldaren.nav

import android.content.Context
import android.content.Intent
import com.evernote.Evernote
import com.evernote.EvernoteComponent
import com.evernote.messaging.MessageThreadActivity
import com.evernote.note.composer.NewNoteAloneNoPopupActivity
import com.evernote.note.composer.NoteActivity
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.phone.DrawerNoteViewActivity
import com.evernote.ui.phone.DrawerNoteViewAloneActivity
import com.evernote.util.TabletUtils
import com.obnevio.eldaren.activity.EldarenMainActivity
import component.ComponentRegistry

/**
 * Builds intents that open EldarenMainActivity on the screen chosen by the "FRAGMENT_ID" extra.
 */
object EldarenIntents {

    /**
     * CLEAR_TOP reuses an existing EldarenMainActivity in the task and finishes the activities
     * above it. The four factories differ only in the FRAGMENT_ID value.
     */
    fun createFragment2100Intent(context: Context): Intent =
        Intent(context, EldarenMainActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NO_ANIMATION)
            .putExtra("FRAGMENT_ID", 2100)

    fun createFragment6375Intent(context: Context): Intent =
        Intent(context, EldarenMainActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NO_ANIMATION)
            .putExtra("FRAGMENT_ID", 6375)

    fun createFragment3750Intent(context: Context): Intent =
        Intent(context, EldarenMainActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NO_ANIMATION)
            .putExtra("FRAGMENT_ID", 3750)

    fun createFragment75Intent(context: Context): Intent =
        Intent(context, EldarenMainActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NO_ANIMATION)
            .putExtra("FRAGMENT_ID", 75)

    /**
     * Opens the app as its launcher icon does; null when the package has no launch activity.
     */
    fun createNotificationIntent(context: Context): Intent? =
        context.packageManager.getLaunchIntentForPackage(context.packageName)

    /**
     * Gives MessageThreadActivity as the class to launch for a message thread, whatever
     * TabletUtils.isTablet() reports.
     */
    object MessageThreadRouter {
        fun getMessageThreadActivity(): Class<out EvernoteFragmentActivity> {
            return if (TabletUtils.isTablet()) {
                MessageThreadActivity::class.java
            } else {
                MessageThreadActivity::class.java
            }
        }
    }

    object NoteRouter {
        @JvmStatic
        fun getNoteActivity(): Class<out EvernoteFragmentActivity> {
            // NoteActivity is chosen when isCeAccount() returns true, and DrawerNoteViewActivity
            // otherwise; the tablet check runs first but both of its branches apply this same
            // rule.
            return if (TabletUtils.isTablet()) {
                if (isCeAccount()) NoteActivity::class.java else DrawerNoteViewActivity::class.java
            } else {
                if (isCeAccount()) NoteActivity::class.java else DrawerNoteViewActivity::class.java
            }
        }

        /**
         * This is the standalone variant of getNoteActivity(): it picks
         * NewNoteAloneNoPopupActivity for an isCe account, and DrawerNoteViewAloneActivity
         * otherwise.
         */
        @JvmStatic
        fun getAloneNoteActivity(): Class<out EvernoteFragmentActivity> {
            return if (TabletUtils.isTablet()) {
                if (isCeAccount()) NewNoteAloneNoPopupActivity::class.java else DrawerNoteViewAloneActivity::class.java
            } else {
                if (isCeAccount()) NewNoteAloneNoPopupActivity::class.java else DrawerNoteViewAloneActivity::class.java
            }
        }
    }

    @JvmStatic
    fun isCeAccount(): Boolean {
        // The component is looked up against Evernote.getAppContext() rather than a caller's
        // context, so this can be called without a Context.
        val ec = ComponentRegistry.instance.getComponent(Evernote.getAppContext(), EvernoteComponent::class.java)
        // The !! throws NullPointerException if networkComponent() returns null, and that
        // exception reaches whichever router called this method.
        return ec.networkComponent()!!.isCe
    }

}
