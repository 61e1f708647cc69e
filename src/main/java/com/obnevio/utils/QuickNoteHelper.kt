/*
 * Helpers for the quick-note buttons and related note work. Button configuration is stored in
 * string-list preferences. getButtonsForSpace moves it in stages to a final key, then filters it
 * by account and space, and buildIntent turns a chosen button into a launch intent.
 * batchStopSharing posts note guids to a stop-sharing endpoint, and StopSharingCallback keeps the
 * guids from a failed request in preferences so the next call sends them again. observeNoteCount
 * counts notes on an IO thread and delivers the count on the main thread.
 */
package com.obnevio.utils

import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.text.TextUtils
import android.util.Log
import app.download.ResponseCallback
import com.evernote.Evernote
import com.evernote.PreferenceHelper
import com.evernote.client.tracker.Tracker
import com.evernote.note.composer.NewNoteActivity
import com.evernote.note.composer.ReminderDialogActivity
import com.evernote.publicinterface.ProviderContract
import com.evernote.ui.skittles.NoteButtonType
import com.evernote.ui.skittles.SkittleUtils
import com.evernote.util.ServiceLocator
import com.evernote.util.StringUtils
import connectivity.UserAgentProvider
import velvitra.VelviTraRepository
import app.util.AppUtils
import io.reactivex.internal.operators.observable.ObservableCreate
import network.HttpClient
import notes.NoteExtras
import org.jetbrains.anko.AnkoLogger
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import app.session.SessionStore
import sharing.ShareManager
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.functions.Function

object QuickNoteHelper : AnkoLogger {

    /**
     * Keeps the recognised names, in input order. An unknown name is logged and skipped, so a bad
     * entry never fails the whole list.
     */
    private fun parseButtons(buttonNames: List<String>): ArrayList<NoteButtonType> {
        val buttons = ArrayList<NoteButtonType>()
        val results = ArrayList<NoteButtonType>(buttonNames.size)
        for (name in buttonNames) {
            try {
                // valueOf matches an enum constant name exactly, so any other spelling or case
                // throws and is caught below.
                results.add(NoteButtonType.valueOf(name))
            } catch (e: IllegalArgumentException) {
                val tag = loggerTag
                if (Log.isLoggable(tag, Log.ERROR)) {
                    Log.e(tag, e.toString())
                }
            }
        }
        return results
    }

    /**
     * Returns null when notetype is null or is a type with no branch below (e.g. TEXT). For
     * every handled type the intent must be non-null, or the !! throws.
     */
    fun buildIntent(context: Context, intent: Intent?, notetype: NoteButtonType?, needTrack: Boolean, velviTraId: String?, velviTraNotebookId: String?): Intent? {
        // Set once below from the account state, and read only to decide on the business default
        // notebook.
        val notebookType: Int
        val notetypeSource: String
        if (null == notetype) return null
        // The caller's intent is changed in place and the same object is returned.
        when (notetype) {
            NoteButtonType.HANDWRITING -> {
                notetypeSource = "quick_handwriting"
                intent!!.action = "com.obnevio.action.NEW_HANDWRITING"
                intent.setClass(context, NewNoteActivity::class.java)
            }
            NoteButtonType.CAMERA -> {
                notetypeSource = "quick_camera"
                intent!!.putExtra("NOTE_TYPE", 1)
                intent.setClass(context, NewNoteActivity::class.java)
            }
            NoteButtonType.REMINDER -> {
                notetypeSource = "quick_reminder"
                intent!!.setClass(context, ReminderDialogActivity::class.java)
            }
            NoteButtonType.ATTACH -> {
                notetypeSource = "quick_attach"
                intent!!.putExtra("NOTE_TYPE", 7)
                intent.setClass(context, NewNoteActivity::class.java)
            }
            NoteButtonType.AUDIO -> {
                notetypeSource = "quick_audio"
                intent!!.putExtra("NOTE_TYPE", 2)
                intent.setClass(context, NewNoteActivity::class.java)
                if (needTrack) Tracker.trackEvent("create", "audio_entrance", " ", null)
            }
            NoteButtonType.NEW_NOTE -> {
                notetypeSource = "new_note"
                intent!!.setClass(context, NewNoteActivity::class.java)
            }
            NoteButtonType.LIBRARY -> {
                // LIBRARY, SUPER_NOTE and the content-class types share the new_note tracking
                // source, so only their action or extras set them apart from NEW_NOTE.
                notetypeSource = "new_note"
                intent!!.action = "com.obnevio.action.NEW_LIBRARY_NOTE"
                intent.setClass(context, NewNoteActivity::class.java)
            }
            NoteButtonType.SUPER_NOTE -> {
                notetypeSource = "new_note"
                intent!!.putExtra("SOURCE", NoteExtras.SUPER_NOTE_SOURCE)
                intent.action = "com.obnevio.action.SUPER_NOTE"
                intent.setClass(context, NewNoteActivity::class.java)
            }
            // Both types build the same intent.
            NoteButtonType.CONTENT_CLASS, NoteButtonType.MIND_MAP -> {
                notetypeSource = "new_note"
                intent!!.putExtra("CONTENT_CLASS", NoteExtras.NOTE_CONTENT_CLASS)
                intent.setClass(context, NewNoteActivity::class.java)
            }
            else -> return null
        }
        // Only handled types reach this line, so every returned intent carries ACTION_CAUSE 2.
        intent!!.putExtra("ACTION_CAUSE", 2)
        // 1: the current account is a business account, 2: another signed-in account is one, 3/4: neither
        if (ServiceLocator.accountManager().account.isBusinessLoggedIn()) {
            notebookType = 1
        } else {
            // The loop also checks the current account, which already failed the test above.
            // Example: a non-business current account with one business account signed in gives 2;
            // no business account and no premium gives 4.
            var hasBusinessAccount = false
            for (account in ServiceLocator.accountManager().accounts) {
                if (account.isBusinessLoggedIn()) {
                    hasBusinessAccount = true
                }
            }
            notebookType = if (hasBusinessAccount) {
                2
            } else if (!ServiceLocator.accountManager().account.info().isPremium()) {
                4
            } else {
                3
            }
        }
        // The default business notebook is added only for a business current account, and a
        // LINKED_NOTEBOOK_GUID the caller already set is kept.
        if (notebookType == 1 && !intent.hasExtra("LINKED_NOTEBOOK_GUID")) {
            intent.putExtra("LINKED_NOTEBOOK_GUID", ServiceLocator.accountManager().account.info().getDefaultBusinessNotebookGuid())
        }
        // Space ids are added only when isEmptyText reports text, so an empty id leaves out the
        // space extras.
        if (!StringUtils.isEmptyText(velviTraId)) {
            intent.putExtra("EXTRA_CO_SPACE_ID", velviTraId)
        }
        if (!StringUtils.isEmptyText(velviTraNotebookId)) {
            intent.putExtra("EXTRA_CO_SPACE_NOTEBOOK_ID", velviTraNotebookId)
        }
        // For AUDIO with needTrack, this is the second event after audio_entrance.
        if (needTrack) {
            Tracker.trackEvent("new_note", notetypeSource, "skittle", null)
        }
        return intent
    }

    fun getButtons(): List<NoteButtonType> {
        // The empty space id skips the HANDWRITING edit check and the space-based default in
        // getButtonsForSpace.
        return getButtonsForSpace("")
    }

    fun getButtonsForSpace(velviTraId: String): List<NoteButtonType> {
        // The configuration moves through three keys in order. Each stage reads its key, upgrades
        // the list, writes an empty list back so the stage runs once, and saves the result under
        // the next key. Only the V3 list is returned from storage.
        try {
            var listOfNotetypeGsonFormat = PreferenceHelper.getStringList("QUICK_NOTE_BUTTON_CONFIGURATION")
            if (listOfNotetypeGsonFormat != null && !listOfNotetypeGsonFormat.isEmpty()) {
                val listOfNoteType: MutableList<NoteButtonType> = NoteButtonType.fromStringList(listOfNotetypeGsonFormat)
                // Stage one appends LIBRARY and MIND_MAP at the end when they are missing, so it
                // never adds a duplicate.
                if (!listOfNoteType.contains(NoteButtonType.LIBRARY)) {
                    listOfNoteType.add(NoteButtonType.LIBRARY)
                }
                if (!listOfNoteType.contains(NoteButtonType.MIND_MAP)) {
                    listOfNoteType.add(NoteButtonType.MIND_MAP)
                }
                PreferenceHelper.writeStringList("QUICK_NOTE_BUTTON_CONFIGURATION", NoteButtonType.toStringArrayList(ArrayList()))
                PreferenceHelper.writeStringList("QUICK_NOTE_BUTTON_CONFIGURATION_V2", NoteButtonType.toStringArrayList(listOfNoteType))
            }
            listOfNotetypeGsonFormat = PreferenceHelper.getStringList("QUICK_NOTE_BUTTON_CONFIGURATION_V2")
            if (listOfNotetypeGsonFormat != null && !listOfNotetypeGsonFormat.isEmpty()) {
                val listOfNoteType: MutableList<NoteButtonType> = NoteButtonType.fromStringList(listOfNotetypeGsonFormat)
                if (!listOfNoteType.contains(NoteButtonType.SUPER_NOTE)) {
                    // SUPER_NOTE goes second. If decoding gave an empty list, index 1 is out of
                    // range, and the throw reaches the outer catch, which leads to the default
                    // configuration.
                    listOfNoteType.add(1, NoteButtonType.SUPER_NOTE)
                }
                if (!listOfNoteType.contains(NoteButtonType.MIND_MAP)) {
                    val size = listOfNoteType.size
                    try {
                        listOfNoteType.add(size, NoteButtonType.MIND_MAP)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                // Truncation keeps the first max entries, so the items at the end are dropped
                // first. Example: 8 stored buttons without SUPER_NOTE or MIND_MAP and a max of 8
                // become 10 after the inserts. The former eighth button and MIND_MAP are then
                // dropped.
                val max = SkittleUtils.maxButtonCount()
                if (listOfNoteType.size > max) {
                    val temp = ArrayList(listOfNoteType.subList(0, max))
                    listOfNoteType.clear()
                    listOfNoteType.addAll(temp)
                }
                PreferenceHelper.writeStringList("QUICK_NOTE_BUTTON_CONFIGURATION_V2", NoteButtonType.toStringArrayList(ArrayList()))
                PreferenceHelper.writeStringList("QUICK_NOTE_BUTTON_CONFIGURATION_V3", NoteButtonType.toStringArrayList(listOfNoteType))
            }
            listOfNotetypeGsonFormat = PreferenceHelper.getStringList("QUICK_NOTE_BUTTON_CONFIGURATION_V3")
            if (listOfNotetypeGsonFormat != null && !listOfNotetypeGsonFormat.isEmpty()) {
                // V3 is parsed entry by entry, so an unknown name is skipped instead of failing
                // the list. The filtering below runs on each call and is never written back, so a
                // hidden button comes back once the account or space allows it.
                val listOfNoteType: MutableList<NoteButtonType> = parseButtons(listOfNotetypeGsonFormat)
                val iterator = listOfNoteType.iterator()
                while (iterator.hasNext()) {
                    val type = iterator.next()
                    when (type) {
                        NoteButtonType.HANDWRITING -> if (!TextUtils.isEmpty(velviTraId)) {
                            // blockingFirst holds the calling thread until the space's edit state
                            // emits. A stream that completes without a value counts as false,
                            // which hides HANDWRITING.
                            val shouldShowHandwriting: Boolean = VelviTraRepository().observeCanEdit(velviTraId).blockingFirst(false)
                            if (!shouldShowHandwriting) {
                                iterator.remove()
                            }
                        }
                        // AUDIO is kept only for business users, and REMINDER only for premium
                        // accounts.
                        NoteButtonType.AUDIO -> if (!AppUtils.isBusinessUser()) {
                            iterator.remove()
                        }
                        NoteButtonType.REMINDER -> if (!AppUtils.isPremiumAccount()) {
                            iterator.remove()
                        }
                        else -> {
                        }
                    }
                }
                return listOfNoteType
            }
        } catch (e: Exception) {
            val tag = loggerTag
            if (Log.isLoggable(tag, Log.ERROR)) {
                Log.e(tag, e.toString())
            }
        }
        // This line is reached when V3 is missing or empty, or after an error. A space the user
        // cannot edit gets getDefaultConfigWithoutReminder, and anything else gets the standard
        // default. Both are copied into a new list, and neither gets the account filter that the
        // V3 path applies.
        return if (!TextUtils.isEmpty(velviTraId) && !VelviTraRepository().observeCanEdit(velviTraId).blockingFirst(false)) {
            ArrayList(NoteButtonType.getDefaultConfigWithoutReminder())
        } else ArrayList(NoteButtonType.getNotetypeDefaultConfig())
    }

    fun batchStopSharing(delteteNotesGuids: ArrayList<String>?) {
        try {
            val appContext = Evernote.getEvernoteApplicationContext()
            // Guids from earlier failed requests are stored under delete_notes_guids and are sent
            // again along with the new ones.
            val deleteList = PreferenceUtils.getList(appContext, "delete_notes_guids")
            if ((delteteNotesGuids == null || delteteNotesGuids.isEmpty()) && (deleteList == null || deleteList.isEmpty())) {
                return
            }
            val notesGuids = ArrayList<String>()
            if (deleteList != null && !deleteList.isEmpty()) {
                notesGuids.addAll(deleteList)
            }
            if (delteteNotesGuids != null && !delteteNotesGuids.isEmpty()) {
                notesGuids.addAll(delteteNotesGuids)
            }
            // The callback holds this same list, so the sort below also reorders what it stores on
            // failure.
            val responseCallback = StopSharingCallback(notesGuids)
            // Sorting fixes the order of the joined guids the token is computed from. Example:
            // guids b and a with time T give md5 of "ab" + T + "BST", and guidArr is sent as
            // ["a","b"].
            notesGuids.sort()
            val strBuilder = StringBuilder()
            val jsonArray = JSONArray()
            for (element in notesGuids) {
                strBuilder.append(element)
                jsonArray.put(element)
            }
            val accountInfo = currentAccount().info()
            val url = accountInfo.getServiceUrl() + "/third/share/note/batchStopSharing"
            val timeStamp = System.currentTimeMillis().toString()
            val sendContent = strBuilder.toString() + timeStamp + "BST"
            val token = ShareManager.getInstance().md5(sendContent)
            val json = JSONObject().apply {
                put("authToken", currentAccount().authToken)
                put("guidArr", jsonArray)
                put("timeStamp", timeStamp)
                put("token", token)
                put("userAgent", UserAgentProvider.getUserAgent())
            }
            val request = HttpClient.getInstance().newRequest()
            request.url(url)
            request.jsonBody(json)
            // The result arrives in StopSharingCallback. An exception before this point is only
            // printed, and the new guids are then not stored for a retry.
            request.execute(responseCallback)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Does nothing when no token is stored, and a null intent is skipped by the ?. calls. The
     * stored value is put as LINKED_NOTEBOOK_GUID when the provider cache reports a linked
     * notebook, and otherwise as NOTEBOOK_GUID.
     */
    fun putNotebookExtra(intent: Intent?) {
        if (!TextUtils.isEmpty(SessionStore.getAuthToken())) {
            if (currentAccount().getProviderCache().isLinkedNotebook(SessionStore.getAuthToken())) {
                intent?.putExtra("LINKED_NOTEBOOK_GUID", SessionStore.getAuthToken())
            } else {
                intent?.putExtra("NOTEBOOK_GUID", SessionStore.getAuthToken())
            }
        }
    }

    private fun currentAccount() = ServiceLocator.accountManager().account

    fun observeNoteCount(): Observable<Int> {
        // Emits one count, then completes. An exception in the subscribe block becomes an error
        // that onErrorReturn turns into 0, so subscribers never receive an error.
        return io.reactivex.plugins.RxJavaPlugins.onAssembly(ObservableCreate<Int>(
                ObservableOnSubscribe<Int> { subscriber ->
                    var noteCountCursor: Cursor? = null
                    var count = 0
                    try {
                        val provider = currentAccount().getProviderFactory()
                        // 1: the current account is a business account, 2: another signed-in account is one, 3/4: neither
                        val notebookType: Int
                        if (ServiceLocator.accountManager().account.isBusinessLoggedIn()) {
                            notebookType = 1
                        } else {
                            var hasBusinessAccount = false
                            for (account in ServiceLocator.accountManager().accounts) {
                                if (account.isBusinessLoggedIn()) {
                                    hasBusinessAccount = true
                                }
                            }
                            notebookType = if (hasBusinessAccount) {
                                2
                            } else if (!ServiceLocator.accountManager().account.info().isPremium()) {
                                4
                            } else {
                                3
                            }
                        }
                        // Only a business current account (type 1) counts linked notes. Types 2 to
                        // 4 all count the Notes table.
                        noteCountCursor = provider.query(if (notebookType == 1) ProviderContract.LinkedNotes.CONTENT_URI else ProviderContract.Notes.CONTENT_URI, null, null, null, "")
                        // A null or empty cursor leaves count at 0, and the cursor is closed in
                        // finally even when the query throws.
                        if (noteCountCursor != null && noteCountCursor.moveToFirst()) {
                            count = noteCountCursor.getCount()
                        }
                    } finally {
                        noteCountCursor?.close()
                    }
                    subscriber.onNext(count)
                    subscriber.onComplete()
                }
        ))
                .onErrorReturn(Function<Throwable, Int> { 0 })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
    }

    /**
     * Decides what stays in delete_notes_guids after a stop-sharing request. The list it holds is
     * the merged, sorted guid list that was sent.
     */
    class StopSharingCallback internal constructor(private val list: ArrayList<String>) : ResponseCallback() {

        /**
         * A failed request stores the whole list, so the next batchStopSharing sends it again.
         */
        override fun onFailure(code: Int, error: String) {
            PreferenceUtils.putList(Evernote.getEvernoteApplicationContext(), "delete_notes_guids", list)
        }

        override fun onSuccess(code: Int, response: String) {
            try {
                val json = JSONObject(response)
                // Success needs HTTP 200 and a JSON code field equal to the string 200. Only then
                // is the pending list emptied.
                if (code == 200 && json.has("code") && 200.toString() == json.optString("code")) {
                    PreferenceUtils.putList(Evernote.getEvernoteApplicationContext(), "delete_notes_guids", ArrayList<String>())
                    return
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            // Any other code or body, or a JSON parse error, keeps the whole list pending.
            PreferenceUtils.putList(Evernote.getEvernoteApplicationContext(), "delete_notes_guids", list)
        }
    }

}
