/*
 * Shows a RecyclerView chat about a PDF, with questions and in-progress analysis in one layout and
 * answers in another. Items live in chatItems, which setChatItems replaces as a whole. A full bind
 * parses each summary with Jsoup to collect anchor texts. It then rewrites the anchors into
 * separate lines and puts a tip before the first one. Each line that matches an anchor text gets
 * an AdapterLinkSpan, built with this adapter, plus a link color. A bind with payloads only resets
 * the plain text and the report button.
 */
package com.obnevio.ai

import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.evernote.Evernote
import com.obnevio.ai.bean.AiChatItem
import com.obnevio.eldaren.R
import chat.ChatItemType
import org.jsoup.Jsoup

class PdfAiChatAdapter constructor(internal val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  /**
   * 问题链接的前景色
   */
  private val linkColorSpan by lazy {
    // Only its foregroundColor is read; each link line gets its own new ForegroundColorSpan,
    // because setting one span object twice on a Spannable moves it rather than adding a second
    // copy.
    ForegroundColorSpan(
      ContextCompat.getColor(
        Evernote.getAppContext(),
        R.color.c_007aff
      )
    )
  }

  /**
   * 正在生成摘要文字的颜色
   */
  private val analyzingColor by lazy {
    Color.parseColor("#ffa6a6a6")
  }

  /**
   * AI的回答的文字颜色
   */
  private val answerTextColor by lazy {
    Color.parseColor("#ffffffff")
  }

  /**
   * 提问文字的颜色
   */
  private val questionTextColor by lazy {
    ContextCompat.getColor(
      context,
      R.color.c_282829_night_fff
    )
  }

  /**
   * 链接的文字颜色
   */
  internal val linkColor by lazy {
    Color.parseColor("#ff007aff")
  }

  /**
   * 对话项数据
   */
  internal val chatItems = ArrayList<AiChatItem>()

  /**
   * This adapter never calls it; it is only stored here and read back through getListener.
   */
  internal var listener: OnLinkClickListener? = null

  override fun getItemCount(): Int {
    return chatItems.size
  }

  /**
   * 问题和分析中使用问题布局，其余使用回答布局
   */
  override fun getItemViewType(position: Int): Int {
    val chatItem = chatItems[position]
    // Type 1 selects the question layout in onCreateViewHolder, and any other value selects the
    // answer layout.
    return if (chatItem.type == ChatItemType.QUESTION || chatItem.type == ChatItemType.ANALYZING) 1 else 2
  }

  fun getListener(): OnLinkClickListener? = listener

  fun setChatItems(dataList: List<AiChatItem>) {
    chatItems.clear()
    chatItems.addAll(dataList)
    // A full refresh rebinds every row through the no-payload path, so links are parsed again.
    notifyDataSetChanged()
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    // The cast holds because onCreateViewHolder only ever creates this ViewHolder.
    holder as ViewHolder
    val chatItem = chatItems[position]

    // 问题的报告按钮：仅在问题可导出时显示
    holder.reportView?.isVisible = chatItem.type == ChatItemType.QUESTION && chatItem.canExport

    // 摘要执行中
    if (chatItem.type == ChatItemType.ANALYZING) {
      holder.contentView?.setTextColor(analyzingColor)
      holder.contentView?.text = chatItem.summary
      return
    }

    if (chatItem.type == ChatItemType.QUESTION) {
      // 提问
      holder.contentView?.setTextColor(questionTextColor)

      // 导出报告
      holder.reportView?.setOnClickListener(AiReportClickListener(this, chatItem))
    } else {
      // 回答
      holder.contentView?.setTextColor(answerTextColor)
    }

    try {

      // 查找a标签的链接
      val document = Jsoup.parseBodyFragment(chatItem.summary)
      // Anchors with empty text are skipped, so they never become link lines.
      val links = document.getElementsByTag("a")
      val linkTextList = ArrayList<String>()
      if (links.size > 0) {
        links.forEach {
          val link = it.text()
          if (link.isNotEmpty()) {
            linkTextList.add(link)
          }
        }
      }

      var content = chatItem.summary
      // Only a bare "<a>" matches. For example, "S<a>Q1</a><a>Q2</a>" becomes "S" + tip +
      // "\nQ1\nQ2".
      var index = content.indexOf("<a>")
      if (index >= 0) {

        // 在第一个链接前插入提示，并把链接标签换成换行
        content = StringBuilder(content).also {
          it.insert(index, context.getString(R.string.pdf_ai_tip_question))
        }.toString().replace("<a>", "\n").replace("</a>", "")
      }

      val spannable = SpannableStringBuilder().apply {
        // 先放入完整的内容
        append(content)
      }

      var lineStart = 0
      content.split("\n").forEachIndexed { lineIndex, lineText ->

        // 只有是后续的行产生链接
        if (lineIndex > 0 && lineText.isNotEmpty() && linkTextList.indexOf(lineText) >= 0) {
          // Uses the start offset of this line within the content, so each link line gets its
          // spans at its own position.
          index = lineStart

          // 把跳转链接的信息加进去
          if (index >= 0) {
            spannable.setSpan(AdapterLinkSpan(this, lineText), index, index + lineText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            // 只是把文字的颜色处理一下
            spannable.setSpan(ForegroundColorSpan(linkColorSpan.foregroundColor), index, index + lineText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
          }
        }
        // The +1 accounts for the removed newline. With a first line of length L, "Q1" spans [L+1,
        // L+3), and "Q2" starts at L+4.
        lineStart += lineText.length + 1
      }

      holder.contentView?.text = spannable
      // LinkMovementMethod is what passes taps in a TextView to clickable spans.
      holder.contentView?.movementMethod = LinkMovementMethod.getInstance()
    } catch (e: Throwable) {

      // 发生了异常就直接显示文字
      holder.contentView?.text = chatItem.summary
      holder.contentView?.movementMethod = LinkMovementMethod.getInstance()
    }
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

    // 根据类型来显示不同的布局
    val holder = if (viewType == 1) {
      // 问题
      val itemView = LayoutInflater.from(context).inflate(R.layout.item_pdf_ai_question, parent, false)
      ViewHolder(itemView)
    } else {

      // 回答
      val itemView = LayoutInflater.from(context).inflate(R.layout.item_pdf_ai_answer, parent, false)
      ViewHolder(itemView)
    }

    return holder
  }

  fun setListener(listener: OnLinkClickListener?) {
    this.listener = listener
  }

  /**
   * A non-empty payload updates only the text and the report button; colors and links stay as they
   * were. An empty payload goes to super, which runs the full bind.
   */
  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {

    holder as ViewHolder
    // 如果大于0就是更新
    if (payloads.size > 0) {

      // 拿到要更新的内容
      val chatItem = chatItems[position]
      holder.contentView?.text = chatItem.summary

      // 仅在问题可导出时显示导出按钮
      holder.reportView?.isVisible = chatItem.type == ChatItemType.QUESTION && chatItem.canExport
    } else {

      // 没有才是直接刷新
      super.onBindViewHolder(holder, position, payloads)
    }
  }

  /**
   * 链接跳转的接口
   */
  interface OnLinkClickListener {

    /**
     * 点击链接的回调
     *
     * @param text - 链接的内容
     */
    fun onLinkClick(text: String)
  }

  /**
   * One holder serves both layouts; every use of its views goes through ?., so a layout without
   * one of the ids leaves that step undone.
   */
  class ViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * 显示的内容
     */
    val contentView = itemView.findViewById<AppCompatTextView>(R.id.pdf_ai_content)

    /**
     * 生成报告的按钮
     */
    val reportView = itemView.findViewById<AppCompatImageView>(R.id.pdf_ai_report)

  }
}
