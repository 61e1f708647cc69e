/*
 * Base fragment for screens that host a web-based graph view and receive the page's events through
 * GraphEventInterface. onViewCreated binds the graph view and toolbar, and onDestroyView releases
 * the graph view. Analytics events from the page go to Tracker, open-link events start
 * WebActivity, and dotted-line clicks open a link dialog that sends a clear command back to the
 * page when dismissed. On the ready event the bridge's onReady runs before the subclass hook
 * handleGraphReady. fragmentType picks the menu label, the switch target and the tracking call.
 */
package com.obnevio.jalnolix.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import callback.DismissCallback
import com.evernote.android.ce.nodegraph.GAtrackAnalytics
import com.evernote.android.ce.nodegraph.NodeGraphReady
import com.evernote.android.ce.nodegraph.OpenLink
import com.evernote.android.ce.nodegraph.ShowAddBiDiLink
import com.evernote.client.tracker.Tracker
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.WebActivity
import com.evernote.ui.dialog.RelatedNoteLinkDetailDialog
import com.evernote.util.ServiceLocator
import com.obnevio.base.BaseFragment
import com.obnevio.eldaren.R
import com.obnevio.jalnolix.viewmodel.GraphViewModel
import com.obnevio.jalnolix.web.GraphComposer
import com.obnevio.jalnolix.web.GraphEventInterface
import com.obnevio.jalnolix.web.GraphJavaScriptCommand
import logging.Logger2
import notelink.LinkFromType
import text2.AppUtils2

abstract class BaseNodeGraphFragment : BaseFragment(), GraphEventInterface {

    /**
     * Obtained with the activity as owner, so fragments in the same activity share one instance.
     */
    lateinit var viewModel: GraphViewModel

    /**
     * Set in onViewCreated and read by onDestroyView, onNodeGraphReady and execGraphCommand.
     * Reading it earlier throws, because it is lateinit.
     */
    lateinit var graphView: GraphComposer

    lateinit var titleBar: ConstraintLayout

    /**
     * Only the values 1 and 2 are checked. With any other value, reportAction sends nothing and
     * the menu treats the fragment as type 2.
     */
    var fragmentType = 1

    /**
     * Logs the raw values first, then turns null or empty fields into "" so the !! checks below
     * cannot throw. TextUtils.isEmpty is true for null, so a null label is sent as "".
     */
    override fun onAnalyticsEvent(analytics: GAtrackAnalytics) {
        var category = analytics.category
        var action = analytics.action
        var label = analytics.label
        val logTag = BaseFragment.logTag()
        val logger = Logger2
        if (logger.isLoggable(3, null)) {
            logger.log(3, null, null, "$logTag web gatracker is category = $category , action = $action , label = $label")
        }
        if (TextUtils.isEmpty(category)) {
            category = ""
        }
        if (TextUtils.isEmpty(action)) {
            action = ""
        }
        if (TextUtils.isEmpty(label)) {
            label = ""
        }
        // The user_id dimension is filled from getUserId, which gives the account type as text.
        val userId = getUserId()
        val dimens = HashMap<String, String>()
        dimens["user_id"] = userId
        Tracker.trackEvent(category!!, action!!, label!!, null, dimens)
    }

    /**
     * The string template turns accountType into text, and a null accountType becomes "null".
     */
    fun getUserId(): String {
        val account = ServiceLocator.accountManager().account
        val info = account.info()
        return "${info.accountType}"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(requireActivity()).get(GraphViewModel::class.java)
    }

    override fun onDestroyView() {
        // Releases the graph view before the base class tears the view down. This relies on
        // onViewCreated having set graphView.
        graphView.release()
        super.onDestroyView()
    }

    override fun onViewCreated(v: View, bundle: Bundle?) {
        super.onViewCreated(v, bundle)
        graphView = v.findViewById(R.id.graph_parent_view)
        titleBar = v.findViewById(R.id.graph_toolbar)
        // The close icon finishes the hosting activity.
        v.findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            mActivity.finish()
        }
    }

    /**
     * Only type 1 shows and wires the switch entry. For other types, double_link keeps the
     * visibility set in the layout. The function entry is wired on every call.
     */
    fun showMenuPopup(type: Int) {
        val layout = layoutInflater.inflate(R.layout.menu_popup_graph, null)
        val functionView = layout.findViewById<TextView>(R.id.function)
        val doubleView = layout.findViewById<TextView>(R.id.double_link)
        // Creating the window as focusable and outside-touchable lets a tap outside it close the
        // popup.
        val window = PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        window.isFocusable = true
        window.isOutsideTouchable = true
        window.animationStyle = android.R.style.Animation_Dialog
        functionView.setOnClickListener {
            startActivity(Intent(requireContext(), GraphMoreFunctionIntroductionActivity::class.java))
            window.dismiss()
            reportAction("menupage", "click_function")
        }
        if (type == 1) {
            doubleView.visibility = View.VISIBLE
            // For fragmentType 1 the label is menu_see_bidi and the intent carries from_graph_type
            // 2. For fragmentType 2 it is menu_see_graph with 1, so each view switches to the
            // other.
            doubleView.text = if (fragmentType == 1) getString(R.string.menu_see_bidi) else getString(R.string.menu_see_graph)
            doubleView.setOnClickListener {
                val intent = Intent(requireContext(), JalnoLixActivity::class.java).putExtra("from", "from_graph").putExtra("from_graph_type", if (fragmentType == 1) 2 else 1)
                startActivity(intent)
                finishActivity()
                window.dismiss()
                val action = if (fragmentType == 1) "click_bidiview" else "click_graphview"
                reportAction("menupage", action)
            }
        }
        // Shown below the title bar with zero offsets.
        window.showAsDropDown(titleBar, 0, 0, 5)
    }

    /**
     * Type 1 reports to the knowledge atlas tracker, type 2 to the bidi tracker, and any other
     * type reports nothing.
     */
    fun reportAction(category: String?, action: String?) {
        if (fragmentType == 1) {
            AppUtils2.trackKnowledgeAtlasEvent(category, action, getUserId())
        } else if (fragmentType == 2) {
            AppUtils2.trackBidiEvent(category, action, getUserId())
        }
    }

    override fun onOpenLink(openLink: OpenLink) {
        val uri = Uri.parse(openLink?.href)
        startActivity(WebActivity.createIntent(mActivity, uri))
    }

    override fun onShowAddBiDiLink(showAddBiDiLink: ShowAddBiDiLink) {
        val logTag = BaseFragment.logTag()
        val logger = Logger2
        if (logger.isLoggable(3, null)) {
            logger.log(3, null, null, "${logTag}show addbidiink view ")
        }
        val fromType = LinkFromType.GRAPH_CLICK_DOTTED_LINE
        // When the dialog is dismissed, CLEAAR_INSTRUCTION is sent to the page with no data.
        val dismissCallback = DismissCallback {
            execGraphCommand(GraphJavaScriptCommand.GraphCommand.CLEAAR_INSTRUCTION, null)
        }
        val dialog = RelatedNoteLinkDetailDialog(showAddBiDiLink, "", fromType, -1, dismissCallback, null)
        // The cast throws if the host activity is not an EvernoteFragmentActivity. The class's
        // simple name is used as the fragment tag.
        dialog.show((mActivity as EvernoteFragmentActivity).supportFragmentManager, BaseNodeGraphFragment::class.simpleName)
    }

    override fun onNodeGraphReady(nodeGraphReady: NodeGraphReady) {
        // The bridge is told it is ready before the subclass hook runs.
        graphView.javaScriptBridge.onReady()
        handleGraphReady(nodeGraphReady)
    }

    /**
     * Forwards the command and data to the graph view's bridge, so graphView must already be set.
     */
    fun execGraphCommand(graphCommand: GraphJavaScriptCommand.GraphCommand, data: Any?) {
        graphView.javaScriptBridge.execCommand(graphCommand, data)
    }

    /**
     * Subclasses add their own handling of the page-ready event here.
     */
    abstract fun handleGraphReady(nodeGraphReady: NodeGraphReady)
}
