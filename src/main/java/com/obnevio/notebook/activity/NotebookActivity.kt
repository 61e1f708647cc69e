/*
 * Hosts the notebook chooser screen: a notebook fragment, a close button, an all-notes row and,
 * outside graph mode, shared-with-me and workspace rows. The extra_is_from_graph flag set by
 * launch decides which session value stands for the current choice: the user name in graph mode,
 * the auth token otherwise. An empty value means all notes. Choosing all notes, or closing while
 * the stored choice matches no notebook, clears that value and posts a HomeRxBusBean on RxBus. The
 * activity stays registered on RxBus from onCreate to onDestroy so that rxBusEvent can recolour
 * the all-notes row.
 */
package com.obnevio.notebook.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.Keep
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProviders

import bus.RxBus
import com.evernote.EvernoteComponent
import com.evernote.messaging.notesoverview.SharedWithMeActivity
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.notebook.NotebookFragment
import com.evernote.util.ActionBarUtils
import com.evernote.util.Features
import com.evernote.util.ServiceLocator
import com.obnevio.base.BaseActivity
import com.obnevio.home.bean.HomeRxBusBean
import com.obnevio.eldaren.R
import com.obnevio.notebook.viewmodel.NotebookViewModel
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.utils.ToastUtils2
import com.obnevio.workspace.WorkSpaceActivity
import component.ComponentRegistry
import dialog.NotebookFragmentFactory
import eldaren.nav.EldarenIntents
import app.session.SessionStore

class NotebookActivity : BaseActivity(), View.OnClickListener {

    /**
     * Read once in onCreate from the launch extra; it selects which session value finish, onCreate
     * and sendHomeRxBusEvent use.
     */
    private var isFromGraph: Boolean = false

    /**
     * Runs for any HomeRxBusBean posted while the activity is registered, including the one it
     * posts itself. When the bean has no notebook guid, the all-notes text turns green if the auth
     * token is empty and gray otherwise.
     */
    @RxBusSubscribe
    @Keep
    fun rxBusEvent(bean: HomeRxBusBean) {
        if (TextUtils.isEmpty(bean.notebookGuid)) {
            findViewById<TextView>(R.id.notebook_allnote_text).setTextColor(
                    resources.getColor(
                            if (TextUtils.isEmpty(SessionStore.getAuthToken())) R.color.new_evernote_green else R.color.gray_33))
        }
    }

    override fun finish() {
        // A fragment in selection mode uses the close action to leave that mode, and the activity
        // stays open.
        if (mainFragment is NotebookFragment && (mainFragment as NotebookFragment).selectionMode != 0) {
            (mainFragment as NotebookFragment).exitSelectionMode()
        } else {
            // The chosen notebook is the auth token, or the user name in graph mode.
            // sendHomeRxBusEvent calls finish() itself. It first clears that value, so the nested
            // call fails this check and goes on to super.finish().
            val chosenNotebook = if (isFromGraph) SessionStore.getUserName() else SessionStore.getAuthToken()
            // A non-empty choice that is neither a local nor a linked notebook of this account is
            // reset to all notes before leaving; an empty choice just finishes.
            if (!TextUtils.isEmpty(chosenNotebook) && !account
                            .notebookHelper()
                            .hasNotebook(chosenNotebook, false) && !account
                            .notebookHelper()
                            .hasLinkedNotebook(chosenNotebook)) {
                sendHomeRxBusEvent()
            }
            super.finish()
            // Uses a slide-down exit animation; 0 means no enter animation for the screen
            // underneath.
            overridePendingTransition(0, R.anim.slide_out_bottom)
        }
    }

    /**
     * Forwards sync intents to the current fragment, if any, and returns false in every case.
     */
    override fun handleSyncEvent(context: Context, intent: Intent): Boolean {
        val currentFragment = mainFragment
        currentFragment?.onFragmentIntent(context, intent)

        return false
    }

    override fun onClick(v: View?) {
        v ?: return
        when (v.id) {
            R.id.mNotebookClose -> {
                finish()
            }
            // Picking all notes goes through the same reset as an unknown notebook and then closes
            // the screen.
            R.id.notebook_allnote_item -> {
                sendHomeRxBusEvent()
            }
            R.id.share_with_me -> {
                val intent = Intent()
                intent.setClass(this, SharedWithMeActivity::class.java)
                startActivity(intent)
            }
            R.id.space -> {
                val intent = Intent()
                intent.setClass(this, WorkSpaceActivity::class.java)
                startActivity(intent)
            }
            else -> {
            }
        }
    }

    /**
     * Graph mode clears the user name and sets the bean's type to 1. Otherwise the auth token is
     * cleared and the bean carries the intent from createFragment2100Intent. The bean is posted
     * before finish, so subscribers, this activity included, receive it while it is still
     * registered.
     */
    private fun sendHomeRxBusEvent() {
        val bean = HomeRxBusBean()
        if (isFromGraph) {
            SessionStore.setUserName("")
            bean.type = 1
        } else {
            SessionStore.setAuthToken("")
            bean.intent = EldarenIntents.createFragment2100Intent(this)
        }
        RxBus.getDefault().post(bean)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered first so the bus can deliver HomeRxBusBean events to rxBusEvent; onDestroy
        // undoes this.
        RxBus.getDefault().register(this)
        ActionBarUtils.applyWindowColors(this, resources.getColor(R.color.yxcommon_day_fffcfcfc_1))
        setContentView(R.layout.activity_notebook)
        val fragment = NotebookFragmentFactory.toEvernoteFragment(
                ServiceLocator.accountManager().putAccount(Bundle(), account))
        val intent = EldarenIntents.createFragment75Intent(this)
        // The flag is also passed on to the fragment under the ex2 extra.
        isFromGraph = getIntent().getBooleanExtra("extra_is_from_graph", false)
        intent.putExtra("ex2", isFromGraph)
        // Set before the fragment is shown so it has the intent when it is attached.
        fragment.setPendingIntent(intent)
        mMainFragment = fragment
        showFragment(fragment)
        findViewById<ImageView>(R.id.mNotebookClose).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.notebook_allnote_item).setOnClickListener(this)
        // An empty choice means all notes is current and shows in green; any stored notebook turns
        // the text gray.
        val token = if (isFromGraph) SessionStore.getUserName() else SessionStore.getAuthToken()
        findViewById<TextView>(R.id.notebook_allnote_text).setTextColor(
                resources.getColor(
                        if (TextUtils.isEmpty(token)) R.color.new_evernote_green else R.color.gray_33))
        // Graph mode hides the shared-with-me and workspace rows and gives them no click listener.
        if (isFromGraph) {
            findViewById<LinearLayout>(R.id.share_with_me).visibility = View.GONE
            findViewById<LinearLayout>(R.id.space).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.share_with_me).setOnClickListener(this)
            val features = ComponentRegistry.get(this, EvernoteComponent::class.java).featuresComponent()
            // The workspace row shows only when WORKSPACES is available for this account; features
            // is asserted non-null.
            findViewById<LinearLayout>(R.id.space).visibility = if (features!!
                            .isFeatureAvailableForAccount(Features.Feature.WORKSPACES, account)
            ) View.VISIBLE else View.GONE
            findViewById<LinearLayout>(R.id.space).setOnClickListener(this)
        }
        ViewModelProviders.of(this).get(NotebookViewModel::class.java)

    }

    override fun onDestroy() {
        super.onDestroy()
        RxBus.getDefault().unregister(this)
    }

    override fun onFragmentViewCreated(fm: FragmentManager, f: EvernoteFragment, v: View, savedInstanceState: Bundle?) {
        super.onFragmentViewCreated(fm, f, v, savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
    }

    companion object {
        @JvmStatic
        fun launch(context: Context, isFromGraph: Boolean) {
            if (ToastUtils2.isRapidClick()) {
                return
            }
            val intent = Intent()
            intent.setClass(context, NotebookActivity::class.java)
            intent.putExtra("FRAGMENT_ID", 75)
            intent.putExtra("extra_is_from_graph", isFromGraph)
            context.startActivity(intent)
        }
    }
}
