/*
 * Shows an authorization prompt for the graph feature: its tip text gets a clickable, green
 * privacy-policy link, and it offers close, cancel and agree actions. trackAuthEvent reports the
 * show, cancel and agree events with the account type. Agreeing passes control to
 * GraphAuthAgreeClickListener, while close and cancel finish the activity.
 */
package com.obnevio.jalnolix.ui

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.evernote.util.ServiceLocator
import com.obnevio.base.BaseFragment
import com.obnevio.eldaren.R
import com.obnevio.jalnolix.viewmodel.GraphAuthViewModel
import text2.AppUtils2

class GraphAuthFragment : BaseFragment() {

    lateinit var viewModel: GraphAuthViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs on every onCreate, so a recreated fragment reports the show event again.
        trackAuthEvent("show_authorization")
        viewModel = ViewModelProvider(requireActivity()).get(GraphAuthViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.graph_auth_fragment, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The same link span and color span objects are applied to whichever marker is found.
        val policy = MarketingLinkSpan(this)
        val string = SpannableStringBuilder(getString(R.string.graph_auth_tip))
        val colorSpan = ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.new_evernote_green))
        val zhIndex = string.indexOf("《隐私条款》")
        val enIndex = string.indexOf("《Privacy Policy》")
        // indexOf returns -1 when the marker is missing, and a marker at index 0 is also left
        // unspanned. If the Chinese marker starts at 10, its six characters are spanned over [10,
        // 16).
        if (zhIndex > 0) {
            string.setSpan(policy, zhIndex, zhIndex + "《隐私条款》".length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            string.setSpan(colorSpan, zhIndex, zhIndex + "《隐私条款》".length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        if (enIndex > 0) {
            string.setSpan(policy, enIndex, enIndex + "《Privacy Policy》".length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            string.setSpan(colorSpan, enIndex, enIndex + "《Privacy Policy》".length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        val authDesc = requireView().findViewById<AppCompatTextView>(R.id.auth_desc)
        // LinkMovementMethod lets the clickable span receive taps.
        authDesc.movementMethod = LinkMovementMethod.getInstance()
        authDesc.text = string
        // Close finishes without tracking, while cancel finishes and then tracks.
        requireView().findViewById<TextView>(R.id.auth_close).setOnClickListener {
            finishActivity()
        }
        requireView().findViewById<AppCompatTextView>(R.id.auth_cancel).setOnClickListener {
            finishActivity()
            trackAuthEvent("cancel_authorization")
        }
        requireView().findViewById<AppCompatTextView>(R.id.auth_agree).setOnClickListener {
            trackAuthEvent("agree_authorization")
            // The agree event is tracked before the click is passed on.
            GraphAuthAgreeClickListener(this).onClick(it)
        }
    }

    /**
     * The third tracking argument is the account type as text.
     */
    fun trackAuthEvent(action: String) {
        val account = ServiceLocator.accountManager().account
        val info = account.info()
        AppUtils2.trackKnowledgeAtlasEvent("authorization", action, "${info.accountType}")
    }
}
