/*
 * Hosts the graph screens in one container and picks the fragment to show from the launch intent's
 * "from" extra. The companion's launch entry point first offers the smart-graph paywall unless a
 * test preference turns that check off, then starts this activity with "from_graph" and the graph
 * type. onCreate gets the view model, sets the layout, starts the graph sync and routes the intent
 * only on a fresh start. onNewIntent routes each later intent the same way. Both auth LiveData
 * streams are observed with observers that are given this activity.
 */
package com.obnevio.jalnolix.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.obnevio.jalnolix.sync.NodeGraphSyncService
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import com.evernote.Evernote
import com.evernote.Pref
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.util.ServiceLocator
import com.obnevio.eldaren.R
import com.obnevio.jalnolix.viewmodel.GraphAuthViewModel
import com.obnevio.paywall.dialog.AiPayWallController
import com.obnevio.utils.PrefUtil
import logging.Logger2

class JalnoLixActivity : EvernoteFragmentActivity() {
    lateinit var mViewModel: GraphAuthViewModel
    companion object {
        /**
         * Read once, when the companion object is first initialized, so a later change to the
         * preference is not seen until the process restarts.
         */
        private val offGraphPayWallCheck: Boolean = Pref.Test.OFF_GRAPH_PAY_WALL_CHECK.value()

        fun isOffGraphPayWallCheck() = offGraphPayWallCheck

        fun launch(activity: Activity, type: Int, fragmentManager: FragmentManager) {
            // Type 1 maps to "knowledge_atlas" and type 2 to "bidi". Any other type gets an empty
            // source.
            val source: String = when (type) {
                1 -> "knowledge_atlas"
                2 -> "bidi"
                else -> ""
            }
            // When the check is off, the paywall call is skipped. When the paywall reports that it
            // was shown, the activity is not started.
            if (!isOffGraphPayWallCheck() && AiPayWallController.showSmartGraphPaywall(activity, fragmentManager, type, source))
                return
            activity.startActivity(Intent(activity, JalnoLixActivity::class.java).apply {
                putExtra("from", "from_graph")
                putExtra("from_graph_type", type)
            })
        }
    }

    /**
     * Opts this screen into the app's PIN lock.
     */
    override fun isPinLockable(): Boolean {
        return true
    }
    private fun handleIntent(intent: Intent?) {
        if (intent != null) {
            val from = intent.getStringExtra("from")
            // A missing type defaults to 1, so it takes the authorization-checked path below.
            val gType = intent.getIntExtra("from_graph_type", 1)
            // commitAllowingStateLoss lets a route from onNewIntent commit even after the state
            // has been saved, instead of throwing.
            supportFragmentManager.beginTransaction().apply {
                when (from) {
                    "from_graph" -> {
                        replace(
                            R.id.graph_container,
                            if (gType == 2) GraphNodeFragment() else {
                                // Both flags are keyed by the current account's userId, so each
                                // account keeps its own values. Both default to false.
                                val isUserAuthorized = PrefUtil.getBoolean(Evernote.getAppContext(), 
                                    "${ServiceLocator.accountManager().account.info().userId}_graph_is_user_authorized_key",
                                    false)
                                val canShow = PrefUtil.getBoolean(Evernote.getAppContext(), 
                                    "${ServiceLocator.accountManager().account.info().userId}_graph_can_show_key",
                                    false)
                                // Authorized with canShow shows the graph. Not authorized shows
                                // the auth screen whatever canShow is. Authorized without canShow
                                // shows the processing screen.
                                if (isUserAuthorized && canShow) {
                                    GraphNodeFragment()
                                } else if (!isUserAuthorized) {
                                    GraphAuthFragment()
                                } else {
                                    GraphProcessingFragment.newInstance()
                                }
                            }
                        )
                    }
                    "from_note" -> {
                        // Missing extras become empty strings. NoteLinkedGraphFragment then
                        // declines to load a graph for an empty id.
                        val noteId = intent.getStringExtra("note_id").orEmpty()
                        val noteTitle = intent.getStringExtra("note_title").orEmpty()
                        replace(
                            R.id.graph_container, NoteLinkedGraphFragment().apply {
                                arguments = Bundle().apply {
                                    putString("note_id", noteId)
                                    putString("note_title", noteTitle)
                                }
                            }
                        )
                    }
                    else -> {
                        // An unknown or missing source commits an empty transaction and only logs
                        // at level 5.
                        if (Logger2.isLoggable(5, null)) {
                            Logger2.log(5, null, null, "JalnoLixActivityplease input from type!")
                        }
                    }
                }
            }.commitAllowingStateLoss()
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewModel = ViewModelProvider(this).get(GraphAuthViewModel::class.java)
        setContentView(R.layout.note_graph_activity)
        // The graph's nodes, edges and its authorized/show flags come from the graph sync.
        NodeGraphSyncService.startSync()
        // On recreation the fragment manager restores the existing fragment, so routing again
        // would replace it.
        if (savedInstanceState == null) handleIntent(intent)
        mViewModel.authorizedLiveData.observe(this, AuthorizedStateObserver(this))
        mViewModel.initLiveData.observe(this, AuthStateObserver(this))
    }
    override fun onDestroy() {
        super.onDestroy()
    }
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }
}
