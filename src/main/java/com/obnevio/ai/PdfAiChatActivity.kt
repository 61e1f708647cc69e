/*
 * Runs a chat screen about one parsed document resource. On creation it restores the chat history
 * and the parse info from saved state, or takes the parse info from the intent. If the network is
 * reachable, it shows an analyzing bubble and asks PdfAiChatViewModel to parse the resource. The
 * activity owns chatItems and always hands the whole list to PdfAiChatAdapter. The view model
 * reports back through four LiveData streams: results replace the last ANALYZING bubble, errors
 * turn that bubble into a message, a count of zero or less adds a quota message, and loading
 * toggles the input. Typed text goes from tryAIQuery to sendQuestion, which adds bubbles, disables
 * input and calls viewModel.sendQuestion.
 */
package com.obnevio.ai

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ai.AiApiProvider
import chat.ChatErrorType
import chat.ChatItemType
import com.evernote.Evernote
import com.evernote.ui.BetterFragmentActivity
import com.evernote.ui.helper.ScreenUtils
import com.evernote.util.ActionBarUtils
import com.evernote.util.KeyboardUtils
import com.obnevio.ai.bean.AiChatItem
import com.obnevio.ai.model.AIParseInfoModel
import com.obnevio.ai.utils.KeyboardVisibility
import com.obnevio.ai.utils.trackAiEvent
import com.obnevio.eldaren.R
import com.obnevio.utils.ToastUtils2
import connectivity.UserAgentProvider
import logging.Logger2
import io.reactivex.android.schedulers.AndroidSchedulers
import app.rx.RxSchedulers
import io.reactivex.internal.functions.Functions

/**
 * Implements View.OnClickListener only for the cancel text. Every other view gets its own inner
 * listener class, each of which routes back into the private helpers below.
 */
class PdfAiChatActivity : BetterFragmentActivity(), View.OnClickListener {

    companion object {

        /**
         * Passed as the payload of notifyItemChanged when an existing chat item is updated in
         * place, so the adapter can tell this partial refresh apart from a full rebind.
         */
        const val NO_FLAG = 0

    }

    private lateinit var viewModel: PdfAiChatViewModel
    private lateinit var layoutManager: LinearLayoutManager

    private var adapter: PdfAiChatAdapter? = null
    private var parseInfo: AIParseInfoModel? = null

    /**
     * True between SCROLL_STATE_DRAGGING and SCROLL_STATE_IDLE. While it is set, scrollRvToBottom
     * does nothing, so new bubbles do not pull the list away from the user's finger.
     */
    private var isDragging = false

    /**
     * The single source of chat history. It is mutated here and then passed whole to setChatItems,
     * and it is saved under "data_chat_list" so it survives recreation.
     */
    private val chatItems = arrayListOf<AiChatItem>()

    /**
     * Written only by applyErrorState and read when text changes. It gates the send icon: with
     * false, typing never enables it again.
     */
    private var canSend: Boolean = true

    override fun setStatusBarColor() {
        ActionBarUtils.setStatusBarColor(this, getColor(R.color.transparent))
    }

    override fun isPinLockable() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.amsc_activity_pdf_ai)
        //initData
        viewModel = ViewModelProviders.of(this).get(PdfAiChatViewModel::class.java)
        val parcelableExtra: AIParseInfoModel?
        chatItems.clear()
        // On recreation the parse info comes from the saved bundle instead of the intent. A
        // missing or empty saved list leaves chatItems empty, since it was cleared above.
        if (savedInstanceState != null) {
            val parcelable: ArrayList<AiChatItem>? = savedInstanceState.getParcelableArrayList("data_chat_list")
            if (parcelable != null && parcelable.isNotEmpty()) {
                chatItems.addAll(parcelable)
            }
            parcelableExtra = savedInstanceState.getParcelable("resource_info")
        } else {
            parcelableExtra = intent?.getParcelableExtra("resource_info")
        }
        this.parseInfo = parcelableExtra

        findViewById<AppCompatTextView>(R.id.tv_cancel).setOnClickListener(this)
        // send question icon status update
        findViewById<AppCompatImageView>(R.id.iv_send_question)?.isEnabled = false
        // The icon starts disabled. InputTextWatcher enables it once there is text and canSend is
        // true.
        findViewById<AppCompatImageView>(R.id.iv_send_question)?.setOnClickListener(ActionClickListener())
        // Ai 基本介绍
        findViewById<AppCompatTextView>(R.id.tv_ai_introduction)?.setOnClickListener(OpenUrlClickListener())
        // edit text limit
        findViewById<AppCompatEditText>(R.id.et_question_input)?.filters = arrayOf(InputFilter.LengthFilter(200))
        // The 200-character LengthFilter caps what InputCountUpdater can report. The watcher
        // refreshes both the icon and the counter on every edit.
        findViewById<AppCompatEditText>(R.id.et_question_input)?.addTextChangedListener(InputTextWatcher())
        findViewById<AppCompatEditText>(R.id.et_question_input)?.setOnEditorActionListener(SendActionListener())
        findViewById<ConstraintLayout>(R.id.layout_root)?.setOnClickListener(HideKeyboardClickListener())
        // observe keyboard open
        KeyboardVisibility.observeKeyboardVisibility(this, KeyboardVisibilityCallback())
        // update input count tip
        findViewById<AppCompatTextView>(R.id.tv_input_count)?.post(InputCountUpdater())
        //data recycler
        layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.pdf_ai_rv)?.layoutManager = layoutManager
        //adapter
        adapter = PdfAiChatAdapter(this).also { it.listener = QuestionClickListener() }
        findViewById<RecyclerView>(R.id.pdf_ai_rv)?.adapter = adapter
        // A drag also hides the keyboard. The isDragging flag is cleared only at IDLE, so it stays
        // true while the list settles after a fling.
        findViewById<RecyclerView>(R.id.pdf_ai_rv)?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                when (newState) {
                    RecyclerView.SCROLL_STATE_DRAGGING -> {
                        isDragging = true
                        hideKeyboard()
                    }
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        isDragging = false
                    }
                }
            }
        })
        //exp observer
        viewModel.chatItemLiveData.observe(this, ChatItemObserver())
        viewModel.statusLiveData.observe(this, StatusObserver())
        viewModel.validCountLiveData.observe(this, ValidCountObserver())
        viewModel.loadingLiveData.observe(this, EnabledObserver())
        // With no network, no parse is started and only a message bubble is shown, so the input
        // keeps its initial state.
        if (ScreenUtils.isNetworkUnreachable(this)) {
            val networkUnreachableText = getString(R.string.pdf_ai_error_tip_network_unreachable)
            val item = AiChatItem("", networkUnreachableText, ChatItemType.QUESTION)
            chatItems.add(item)
            adapter?.setChatItems(chatItems)
        } else {
            //后台处理资源信息
            val analyzing = getString(R.string.amsc_pdf_ai_analyzing)
            // This runs on recreation too: the restored history gets a fresh analyzing bubble and
            // the parse starts again.
            val aiChatItem = AiChatItem("", analyzing, ChatItemType.ANALYZING)
            chatItems.add(aiChatItem)
            adapter?.setChatItems(chatItems)
            parseInfo?.also {
                // Input stays disabled during the parse. It is turned back on only through
                // updateEditTextState, for example when loadingLiveData delivers true to
                // EnabledObserver.
                updateEditTextState(false)
                viewModel.startResourceParse(it)
            }
        }
        logAnalytics("show")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saving only a non-empty list matches the restore check in onCreate, so an absent key
        // means no history.
        if (this.chatItems.size > 0) {
            outState.putParcelableArrayList("data_chat_list", this.chatItems)
        }
        parseInfo?.also { outState.putParcelable("resource_info", it) }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // 隐藏Activity的切换动画
        overridePendingTransition(0, 0)
    }

    override fun onClick(v: View) {
        if (v.id == R.id.tv_cancel) {
            // Passing zero for both animations after finish suppresses the exit transition.
            // onBackPressed does the same.
            finish()
            // 隐藏Activity的切换动画
            overridePendingTransition(0, 0)
        }
    }

    override fun onResume() {
        super.onResume()
        if (Logger2.isLoggable(4, null)) Logger2.log(4, null, null, "EVER_AI: requestValidCountInfo")
        // Asks for the request limit on every resume while the network is reachable. The call runs
        // on the computation scheduler and delivers on the main thread; results go to
        // ValidCountConsumer with the view model, and errors go to ErrorLogConsumer.
        if (!ScreenUtils.isNetworkUnreachable(Evernote.getInstance())) {
            val info = androidx.appcompat.view.AccountLookupUtils.authToken("Global.accountManager()",
                "Global.accountManager().account.info()") ?: ""
            val userAgent = UserAgentProvider.getUserAgent()
            AiApiProvider.getOrCreateApi()?.getRequestLimit(info, userAgent, 8)?.subscribeOn(RxSchedulers.computationScheduler())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(ValidCountConsumer(viewModel), ErrorLogConsumer, Functions.EMPTY_ACTION, Functions.emptyConsumer())
        }
    }

    private fun logAnalytics(type: String) {
        // Any typeInfo other than 1 or 2, or a null parseInfo, logs nothing.
        when (parseInfo?.typeInfo) {
            1 -> trackAiEvent("pdf_chat_ai", type)
            2 -> trackAiEvent("word_chat_ai", type)
        }
    }

    private fun updateEditTextState(flag: Boolean) {
        if (Logger2.isLoggable(4, null)) Logger2.log(4, null, null, "EVER_AI: updateEditTextState flag=$flag")
        findViewById<AppCompatEditText>(R.id.et_question_input)?.also {
            // Returns early when the state already matches, so repeated loading events do not
            // re-run requestFocus or clearFocus.
            if (it.isEnabled == flag) {
                if (Logger2.isLoggable(4, null)) Logger2.log(4, null, null, "EVER_AI: updateEditTextState state may same, set abort")
                return
            }
        }
        findViewById<AppCompatEditText>(R.id.et_question_input)?.also { et ->
            et.isEnabled = flag
            et.isFocusable = flag
            et.isFocusableInTouchMode = flag
            // Focus is changed in a posted task so it runs after the enabled and focusable flags
            // above have been applied.
            et.post {
                if (flag) {
                    et.requestFocus()
                } else {
                    et.clearFocus()
                }
            }
        }
    }

    private fun hideKeyboard() {
        if (Logger2.isLoggable(4, null)) Logger2.log(4, null, null, "EVER_AI: hideKeyboard called")
        KeyboardUtils.hideKeyboard(this, findViewById<AppCompatEditText>(R.id.et_question_input))
    }

    private fun scrollRvToBottom() {
        if (Logger2.isLoggable(4, null)) Logger2.log(4, null, null, "EVER_AI: scrollRvToBottom called")
        // Skipped entirely while dragging; it is not retried once the drag ends.
        if (isDragging) {
            if (Logger2.isLoggable(4, null)) Logger2.log(4, null, null, "EVER_AI: scrollRvToBottom user dragging, abort this time")
            return
        }
        // Posted so the check runs after the adapter has laid out the items just set. It scrolls
        // only when the list can still move down; for example, with 5 items it scrolls to position
        // 4.
        findViewById<RecyclerView>(R.id.pdf_ai_rv)?.post {
            if (findViewById<RecyclerView>(R.id.pdf_ai_rv)?.canScrollVertically(1) == true) {
                // 可以向下滚动，RecyclerView未在底部
                val itemCount = adapter?.itemCount ?: 0
                findViewById<RecyclerView>(R.id.pdf_ai_rv)?.smoothScrollToPosition(itemCount - 1)
            }
        }
    }

    /**
     * The checks run in a fixed order. A rapid click is dropped; a query while another is running
     * only scrolls and is dropped; empty text is ignored. The user's bubble is appended before the
     * network and client checks, so a failed question stays in the history next to its error
     * message.
     */
    private fun sendQuestion(query: String?) {
        if (Logger2.isLoggable(4, null)) Logger2.log(4, null, null, "EVER_AI: sendQuestion query=$query")
        if (ToastUtils2.isRapidClick()) return
        if (viewModel.querying) {
            if (Logger2.isLoggable(4, null)) Logger2.log(4, null, null, "EVER_AI: sendQuestion other question processing, abort")
            scrollRvToBottom()
            return
        }
        if (query.isNullOrEmpty()) return
        if (Logger2.isLoggable(4, null)) Logger2.log(4, null, null, "EVER_AI: sendQuestion query = $query")
        val aiChatItem = AiChatItem("", query, ChatItemType.ANSWER)
        chatItems.add(aiChatItem)
        if (ScreenUtils.isNetworkUnreachable(this)) {
            val networkUnreachableText = getString(R.string.pdf_ai_error_tip_network_unreachable)
            val item = AiChatItem("", networkUnreachableText, ChatItemType.QUESTION)
            chatItems.add(item)
            adapter?.setChatItems(chatItems)
            scrollRvToBottom()
            return
        }
        val clientId = viewModel.clientId
        // Without a clientId from the view model, no request is made and a service-unavailable
        // bubble follows the question.
        if (clientId.isNullOrEmpty()) {
            val schedulerText = getString(R.string.pdf_ai_error_tip_service_unavailable)
            val item = AiChatItem("", schedulerText, ChatItemType.QUESTION)
            chatItems.add(item)
            adapter?.setChatItems(chatItems)
            scrollRvToBottom()
            return
        }
        if (parseInfo != null) {
            val analyzing = getString(R.string.amsc_pdf_ai_analyzing)
            val chatItem = AiChatItem("", analyzing, ChatItemType.ANALYZING)
            chatItems.add(chatItem)
            adapter?.setChatItems(chatItems)
            scrollRvToBottom()
            // Disables input until the view model's loading state turns it back on.
            updateEditTextState(false)
            viewModel.sendQuestion(clientId = clientId, query = query)
            logAnalytics("send_question_success")
        }
    }

    /**
     * Both ChatItemObserver and ValidCountObserver arrive here. Whichever result comes in, the
     * most recent ANALYZING bubble is removed first. contains and indexOf rely on AiChatItem
     * equality, which decides whether the item is appended or refreshed in place.
     */
    internal fun handleParseResult(aiChatItem: AiChatItem?) {
        if (Logger2.isLoggable(4, null)) Logger2.log(4, null, null, "EVER_AI: handleParseResult aiChatItem = $aiChatItem")
        if (aiChatItem == null) return
        // 移除 chat items 中最后一个状态为 analyzing 的气泡
        if (chatItems.isNotEmpty()) {
            val lastAnalyzingItem = chatItems.lastOrNull { it.type == ChatItemType.ANALYZING }
            if (lastAnalyzingItem != null) {
                chatItems.remove(lastAnalyzingItem)
            }
        }
        // 如果数据源本来不存在
        if (!chatItems.contains(aiChatItem)) {
            // Only a newly appended item counts as an accepted answer for analytics.
            chatItems.add(aiChatItem)
            adapter?.setChatItems(chatItems)
            logAnalytics("accept_answer_success")
        } else {
            // 如果数据源本来就存在那么需要更新一下
            val index = chatItems.indexOf(aiChatItem)
            if (index >= 0) {
                // The existing position is refreshed with the NO_FLAG payload rather than
                // rebinding the whole list.
                adapter?.notifyItemChanged(index, NO_FLAG)
            } else {
                adapter?.setChatItems(chatItems)
            }
        }
        scrollRvToBottom()
    }

    /**
     * Does not add a bubble. It rewrites the last ANALYZING bubble as a QUESTION-typed message
     * with an error text. If there is none, only canSend changes. For example,
     * CHARACTER_LIMIT_EXCEEDED sets canSend to false, so the send icon stays disabled for any
     * later typing.
     */
    internal fun applyErrorState(errorType: ChatErrorType) {
        val lastAnalyzingItem = chatItems.lastOrNull { it.type == ChatItemType.ANALYZING }
        lastAnalyzingItem?.type = ChatItemType.QUESTION
        when (errorType) {
            ChatErrorType.AUDIT_FAILED -> {
                lastAnalyzingItem?.summary = getString(R.string.pdf_ai_error_tip_sensitive_content)
                canSend = true
            }
            ChatErrorType.CHARACTER_LIMIT_EXCEEDED -> {
                lastAnalyzingItem?.summary = getString(R.string.pdf_ai_error_tip_character)
                canSend = false
            }
            ChatErrorType.PAGE_LIMIT_EXCEEDED -> {
                lastAnalyzingItem?.summary = getString(R.string.pdf_ai_error_tip_size_or_page)
                canSend = false
            }
            ChatErrorType.SUMMARY_EMPTY -> {
                lastAnalyzingItem?.summary = getString(R.string.pdf_ai_error_tip_no_feedback)
                canSend = true
            }
            ChatErrorType.EXCEED_HIGH_RISK_REQUEST_LIMIT -> {
                lastAnalyzingItem?.summary = getString(R.string.pdf_ai_error_tip_high_risk_request)
                canSend = false
            }
            ChatErrorType.EXCEED_REQUEST_LIMIT -> {
                lastAnalyzingItem?.summary = getString(R.string.pdf_ai_error_tip_experiences_quota)
                canSend = false
            }
            else -> {
                val schedulerText = getString(R.string.pdf_ai_error_tip_service_unavailable)
                lastAnalyzingItem?.summary = schedulerText
                val clientId = viewModel.clientId
                // For error types without their own case, sending stays possible only if the view
                // model still holds a non-empty clientId.
                canSend = !clientId.isNullOrEmpty()
            }
        }
        // A full refresh, because the changed item's position is not tracked here.
        adapter?.notifyDataSetChanged()
    }

    /**
     * These internal wrappers expose private helpers to other code in the same module without
     * changing their behaviour.
     */
    internal fun sendQueryFromInput() = tryAIQuery()

    internal fun onScrollDragging() = hideKeyboard()

    internal fun isSendEnabled() = canSend

    internal fun setEditTextEnabled(enabled: Boolean) = updateEditTextState(enabled)

    internal fun logAnalyticsFromViewModel(type: String) = logAnalytics(type)

    internal fun sendQuestionFromViewModel(query: String?) = sendQuestion(query)

    internal fun scrollToBottomFromViewModel() = scrollRvToBottom()

    private inner class QuestionClickListener : PdfAiChatAdapter.OnLinkClickListener {
        // A question link tapped in the adapter is sent as is. It bypasses the input field, so the
        // field is not cleared and the keyboard is not hidden.
        override fun onLinkClick(question: String) {
            sendQuestion(question)
        }
    }

    private inner class ActionClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            tryAIQuery()
        }
    }

    private inner class HideKeyboardClickListener : View.OnClickListener {

        override fun onClick(v: View?) {
            hideKeyboard()
        }
    }

    private inner class OpenUrlClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            // Fully qualified because this inner class has the same simple name as the
            // package-level listener it delegates to.
            com.obnevio.ai.OpenUrlClickListener(this@PdfAiChatActivity).onClick(v)
        }
    }

    private inner class SendActionListener : TextView.OnEditorActionListener {

        override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
            // Only the send action is consumed. Other editor actions return false so the default
            // IME handling still applies.
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                tryAIQuery()
                return true
            }
            return false
        }
    }

    /**
     * Text is trimmed first, so whitespace-only input sends nothing but still hides the keyboard.
     * Clearing the field fires InputTextWatcher, which disables the icon and resets the counter
     * before sendQuestion runs.
     */
    private fun tryAIQuery() {
        val query = findViewById<AppCompatEditText>(R.id.et_question_input)?.text?.toString()?.trim()
        if (Logger2.isLoggable(4, null)) Logger2.log(4, null, null, "EVER_AI: tryAIQuery query = $query")
        if (!query.isNullOrEmpty()) {
            findViewById<AppCompatEditText>(R.id.et_question_input)?.text?.also { it.clear() }
            findViewById<AppCompatEditText>(R.id.et_question_input)?.clearFocus()
            sendQuestion(query)
        }
        hideKeyboard()
    }

    private inner class InputTextWatcher : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable) {
            // Re-evaluated only on text changes, so a later change to canSend shows up at the next
            // edit.
            findViewById<AppCompatImageView>(R.id.iv_send_question)?.isEnabled = canSend && s.isNotEmpty()
            InputCountUpdater().run()
        }
    }

    private inner class ValidCountObserver : Observer<Int> {
        override fun onChanged(count: Int?) {
            if (count == null) return
            // A count of zero or below shows the quota message through handleParseResult, which
            // also removes the last analyzing bubble. A null count is ignored.
            if (count <= 0) {
                val tip = getString(R.string.pdf_ai_error_tip_experiences_quota)
                handleParseResult(AiChatItem("", tip, ChatItemType.QUESTION))
            }
        }
    }

    private inner class ChatItemObserver : Observer<AiChatItem> {
        override fun onChanged(aiChatItem: AiChatItem?) {
            handleParseResult(aiChatItem)
        }
    }

    private inner class StatusObserver : Observer<ChatErrorType> {
        override fun onChanged(errorType: ChatErrorType?) {
            errorType?.let { applyErrorState(it) }
        }
    }

    private inner class InputCountUpdater : Runnable {
        override fun run() {
            // Returns without touching the counter if the input view or its text is missing.
            // Otherwise it formats the current length, at most 200 because of the filter, into the
            // count string.
            val length = findViewById<AppCompatEditText>(R.id.et_question_input)?.text?.length ?: return
            val count = getString(R.string.pdf_ai_error_tip_inout_count, length)
            findViewById<AppCompatTextView>(R.id.tv_input_count)?.text = count
        }
    }

    private inner class KeyboardVisibilityCallback : KeyboardVisibility.Callback {
        override fun onChange(isVisible: Boolean) {
            // Scrolls when the keyboard appears so the newest bubble stays visible above it;
            // hiding the keyboard does nothing.
            if (isVisible) {
                scrollRvToBottom()
            }
        }
    }

    private inner class EnabledObserver : Observer<Boolean> {
        override fun onChanged(enabled: Boolean?) {
            // A null value leaves the input state unchanged.
            updateEditTextState(enabled ?: return)
        }
    }
}
