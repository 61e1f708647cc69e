/*
 * Hosts the template gallery and builds the intents that open it. Each launch helper fills extras
 * under the EXTRA_ keys and picks a request code. onCreate turns those extras into the fragment's
 * arguments, adding a NoteData made from the note guid and notebook guid extras. Back presses go
 * to the fragment first through BackPressedListener. The caller reads the outcome back with the
 * two result getters, which look up the result extras by key.
 */
package com.evernote.ui.templates.gallery

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import cetemplate.TemplateType
import com.evernote.android.ce.event.ActivateAppCeEvent
import com.evernote.android.ce.javascript.initializers.NoteData
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.templates.gallery.beans.TemplateApplyResult
import com.obnevio.eldaren.R
import share.NoteType

/**
 * The template gallery screen: hosts a [TemplateGalleryFragment] whose arguments are the extras of
 * the launching intent, with the note they name (its guid and notebook guid). Opened from a note
 * it hands back the activated editor app (request 1002) or the applied template (request 1003) in
 * its result.
 */
class TemplateGalleryActivity : EvernoteFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs only on a first start. After recreation the fragment manager restores the fragment
        // in fragment_container, so adding another here would stack two galleries.
        if (savedInstanceState == null) {
            val fragment = TemplateGalleryFragment()
            // With no extras the arguments start from an empty Bundle. Either guid may be missing,
            // so NoteData can hold nulls: launch() sets only the notebook guid, which gives
            // NoteData(null, notebookGuid), and launchSupernoteTemplates sets only the note guid,
            // which gives NoteData(noteGuid, null).
            fragment.arguments = (intent.extras ?: Bundle()).apply {
                putParcelable(FRAGMENT_PREFIX + "NOTE_DATA", NoteData(getString(EXTRA_NOTE_GUID), getString(EXTRA_NOTEBOOK_GUID)))
            }
            supportFragmentManager.beginTransaction().add(R.id.fragment_container, fragment).commit()
        }
    }

    /** The gallery fragment may take the back press (super notes go back in the page). */
    override fun onBackPressed() {
        // as? gives null when the container holds no fragment or the fragment is not a
        // BackPressedListener. The != true check then treats null and false alike, and the
        // activity's own back handling runs.
        val fragment = supportFragmentManager.findFragmentById(R.id.fragment_container) as? BackPressedListener
        if (fragment?.onBackPressed() != true) {
            super.onBackPressed()
        }
    }

    companion object {
        /**
         * EXTRA_TEMPLATE_TYPE, EXTRA_LAUNCH_FROM_NOTE and the NOTE_DATA argument key share this
         * prefix. The intent extras become the fragment's arguments, so the same key names the
         * value in both.
         */
        private const val FRAGMENT_PREFIX = "com.evernote.ui.templates.gallery.TemplateGalleryFragment."
        const val EXTRA_TEMPLATE_TYPE = FRAGMENT_PREFIX + "TEMPLATE_TYPE"
        const val EXTRA_LAUNCH_FROM_NOTE = FRAGMENT_PREFIX + "LAUNCH_FROM_NOTE"
        private const val PREFIX = "com.evernote.ui.templates.gallery.TemplateGalleryActivity."
        const val EXTRA_PROMO = PREFIX + "PROMO"
        const val EXTRA_SERIESID = PREFIX + "SERIESID"
        const val EXTRA_SUBSERIESID = PREFIX + "SUBSERIESID"
        const val EXTRA_TEMPLATEID = PREFIX + "TEMPLATEID"
        const val EXTRA_NOTE_GUID = PREFIX + "NOTE_GUID"
        const val EXTRA_TITLE = PREFIX + "TITLE"
        const val EXTRA_NOTEBOOK_GUID = PREFIX + "NOTEBOOK_GUID"
        const val EXTRA_AUTO_TITLE = PREFIX + "AUTO_TITLE"
        const val EXTRA_HIGHLIGHTING_ATTACH_FILE_FLOW = PREFIX + "HIGHLIGHTING_ATTACH_FILE_FLOW"
        const val EXTRA_POST_IT = PREFIX + "POST_IT"
        const val EXTRA_LINKED = PREFIX + "LINKED"
        const val EXTRA_BUSINESS = PREFIX + "BUSINESS"
        const val EXTRA_SUPERNOTE_ID = PREFIX + "SUPERNOTE_ID"
        const val EXTRA_SUPERNOTE_TYPE = PREFIX + "SUPERNOTE_TYPE"
        const val EXTRA_TEMPLATE_SOURCE = PREFIX + "TEMPLATE_SOURCE"

        /** Result extras the gallery fragment sets. */
        const val RESULT_EXTRA_ACTIVATEAPP = "TemplateGalleryActivity.RESULT_EXTRA_ACTIVATEAPP"
        /**
         * The key of the result extra that getTemplateApplyResultFromResult reads.
         */
        const val TEMPLATE_APPLY_RESULT_EVENT = "TemplateGalleryActivity.TEMPLATE_APPLY_RESULT_EVENT"

        /**
         * launchTemplates waits on 1002, while launch and launchSupernoteTemplates wait on 1003.
         * The caller tells the two kinds of result apart by request code.
         */
        const val REQUEST_ACTIVATE_APP = 1002
        const val REQUEST_APPLY_TEMPLATE = 1003

        /** The super note templates, opened on a series, sub-series or template when given (deep links). */
        @JvmStatic
        fun newIntent(context: Context, promo: Boolean, seriesId: String?, subSeriesId: String?, templateId: String?): Intent =
            Intent(context, TemplateGalleryActivity::class.java)
                .putExtra(EXTRA_TEMPLATE_TYPE, TemplateType.SUPERNOTE)
                .putExtra(EXTRA_PROMO, promo)
                .putExtra(EXTRA_SERIESID, seriesId)
                .putExtra(EXTRA_SUBSERIESID, subSeriesId)
                .putExtra(EXTRA_TEMPLATEID, templateId)

        /**
         * Gives the same intent as newIntent with the same arguments.
         */
        @JvmStatic
        fun createIntent(context: Context, promo: Boolean, seriesId: String?, subSeriesId: String?, templateId: String?): Intent =
            newIntent(context, promo, seriesId, subSeriesId, templateId)

        /**
         * Opens the super note templates for a new note in the given notebook; the applied
         * template comes back to [fragment] under request 1003.
         */
        @JvmStatic
        fun launch(fragment: Fragment?, title: String?, notebookGuid: String?, autoTitle: String?,
                   highlightingAttachFileFlow: Boolean?, isPostIt: Boolean, launchedFromNote: Boolean, isLinked: Boolean) {
            // With a null fragment nothing is launched and no result comes back.
            fragment ?: return
            // requireContext throws IllegalStateException when the fragment is not attached to a
            // context, and each launch helper calls it.
            val intent = Intent(fragment.requireContext(), TemplateGalleryActivity::class.java)
                .putExtra(EXTRA_TEMPLATE_TYPE, TemplateType.SUPERNOTE)
                .putExtra(EXTRA_LAUNCH_FROM_NOTE, launchedFromNote)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_NOTEBOOK_GUID, notebookGuid)
                .putExtra(EXTRA_AUTO_TITLE, autoTitle)
                .putExtra(EXTRA_POST_IT, isPostIt)
                .putExtra(EXTRA_LINKED, isLinked)
            // The extra is put only when a value is given, so the receiving side can tell an
            // absent flag from an explicit false.
            if (highlightingAttachFileFlow != null) {
                intent.putExtra(EXTRA_HIGHLIGHTING_ATTACH_FILE_FLOW, highlightingAttachFileFlow)
            }
            // The result is delivered to this fragment, not to its activity, under request 1003.
            fragment.startActivityForResult(intent, REQUEST_APPLY_TEMPLATE)
        }

        /** The super note templates for an open note; the applied template comes back under request 1003. */
        @JvmStatic
        fun launchSupernoteTemplates(fragment: Fragment, noteGuid: String?, title: String?, supernoteId: String?,
                                     supernoteType: NoteType?, templateSource: String?, launchedFromNote: Boolean, isLinked: Boolean) {
            val intent = Intent(fragment.requireContext(), TemplateGalleryActivity::class.java)
                .putExtra(EXTRA_TEMPLATE_TYPE, TemplateType.SUPERNOTE)
                .putExtra(EXTRA_LAUNCH_FROM_NOTE, launchedFromNote)
                .putExtra(EXTRA_NOTE_GUID, noteGuid)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_SUPERNOTE_ID, supernoteId)
                .putExtra(EXTRA_SUPERNOTE_TYPE, supernoteType)
                .putExtra(EXTRA_TEMPLATE_SOURCE, templateSource)
                .putExtra(EXTRA_LINKED, isLinked)
            fragment.startActivityForResult(intent, REQUEST_APPLY_TEMPLATE)
        }

        /** The note templates for an open note; an activated editor app comes back under request 1002. */
        @JvmStatic
        fun launchTemplates(fragment: Fragment, noteGuid: String?, title: String?, isBusiness: Boolean,
                            templateSource: String?, isLinked: Boolean) {
            // Note templates are the UNO type and always count as launched from a note, whatever
            // the caller's context.
            val intent = Intent(fragment.requireContext(), TemplateGalleryActivity::class.java)
                .putExtra(EXTRA_TEMPLATE_TYPE, TemplateType.UNO)
                .putExtra(EXTRA_LAUNCH_FROM_NOTE, true)
                .putExtra(EXTRA_NOTE_GUID, noteGuid)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_BUSINESS, isBusiness)
                .putExtra(EXTRA_TEMPLATE_SOURCE, templateSource)
                .putExtra(EXTRA_LINKED, isLinked)
            fragment.startActivityForResult(intent, REQUEST_ACTIVATE_APP)
        }

        /**
         * Null when the result carries no such extra or holds one of another type.
         */
        @JvmStatic
        fun getActivateAppCeEventFromResult(data: Intent): ActivateAppCeEvent? =
            data.getSerializableExtra(RESULT_EXTRA_ACTIVATEAPP) as? ActivateAppCeEvent

        /**
         * Null when the extra is absent or is not a TemplateApplyResult.
         */
        @JvmStatic
        fun getTemplateApplyResultFromResult(data: Intent): TemplateApplyResult? =
            data.getSerializableExtra(TEMPLATE_APPLY_RESULT_EVENT) as? TemplateApplyResult
    }
}
