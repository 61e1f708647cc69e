/*
 * Shows a scrolling rich-text formatting panel whose buttons send editing commands through a
 * shared dispatcher and open dialogs for heading, font size, colour and cloud font. The layout is
 * inflated in init, and every button is wired to the single onClick, which reports an event name
 * through trackDataCallback (or fontTrackCallback for the cloud font) and then calls the
 * dispatcher. updateState pushes the editor's current style back into the panel by tinting icons,
 * choosing the heading icon and filling the size and colour views. The heading, size and colour
 * dialogs read what updateState last wrote, so their starting values come from the most recent
 * snapshot. The cloud font list arrives through a subscription started in onFinishInflate and is
 * only used to look up the current font's title.
 */
package com.obnevio.supernote.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentActivity
import com.evernote.note.composer.richtext.ce.beans.CommonEditorStyleState
import com.evernote.note.composer.richtext.ce.beans.CommonEditorStyleValue
import com.obnevio.eldaren.R
import com.obnevio.material.vip.common.bean.CloudFont
import com.obnevio.material.vip.common.bean.MaterialVip
import com.obnevio.note.composer.richtext.command.CeEditor
import com.obnevio.note.composer.richtext.command.CeStyleSnapshot
import material.store.MaterialManager
import materialtype.GroupType
import style.ActionCodes
import utils.parseColorInt
import java.util.ArrayList

@SuppressLint("ViewConstructor")
class FontStyleView : ScrollView, View.OnClickListener {

  constructor(context: Context) : super(context)

  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

  /**
   * Each view is lazy so that findViewById runs on first use, after init has inflated the layout;
   * an eager lookup here would run before the inflate and find nothing.
   */
  private val highlightView: FontHighlightView by lazy { findViewById(R.id.highlight) }
  private val boldView: ImageView by lazy { findViewById(R.id.blod) }
  private val italicsView: ImageView by lazy { findViewById(R.id.italics) }
  private val underlineView: ImageView by lazy { findViewById(R.id.underline) }
  private val strikethroughView: ImageView by lazy { findViewById(R.id.strikethrough) }
  private val alignRightView: ImageView by lazy { findViewById(R.id.align_right) }
  private val alignLeftView: ImageView by lazy { findViewById(R.id.align_left) }
  private val alignMiddleView: ImageView by lazy { findViewById(R.id.align_middle) }
  private val quoteView: ImageView by lazy { findViewById(R.id.quote) }
  private val headingView: ImageView by lazy { findViewById(R.id.heading) }
  private val fontSizeView: TextView by lazy { findViewById(R.id.tv_font_size) }
  private val fontColorCard: CardView by lazy { findViewById(R.id.cv_font_color) }
  private val fontWeightView: LinearLayout by lazy { findViewById(R.id.font_weight) }
  private val currentFontNameView: MediumBoldTextView by lazy { findViewById(R.id.current_cloud_font) }
  /**
   * Stays null until setDispatcher is called; until then every command in onClick does nothing,
   * and the dialogs receive null.
   */
  private var dispatcher: FormattingBarView.CeCommandDispatcher? = null

  private val accentColor by lazy { Color.parseColor("#00BF66") }
  /**
   * Gives the accent colour for an active style and the resource icon colour otherwise, so each
   * style icon shows its on or off state by tint alone.
   */
  private fun getIconColor(active: Boolean): Int {
    return if (active) accentColor else ContextCompat.getColor(context, R.color.supernote_edit_bar_icon)
  }

  private var trackDataCallback: (String) -> Unit = {}
  private var fontTrackCallback: (String) -> Unit = {}

  private var cloudFonts: ArrayList<MaterialVip<CloudFont>>? = null

  /**
   * Only these ids get this view as their click listener; an id missing from the list is never
   * handled by onClick even if it has a branch there.
   */
  private val clickableIds = arrayOf(
    R.id.blod, R.id.italics, R.id.underline,
    R.id.strikethrough, R.id.delete, R.id.outdent,
    R.id.indent, R.id.font_size, R.id.align_right,
    R.id.color, R.id.font_weight, R.id.align_left,
    R.id.align_middle, R.id.quote, R.id.cloud_font
  )
  private val cloudFontAction: () -> Unit = { showCloudFontDialog() }
  /**
   * Takes an optional callback and passes it on to the dialog. It reads the heading stored in
   * headingView's tag, falling back to the T value if updateState has not yet run.
   */
  private val classificationAction: (((String) -> Unit)?) -> Unit = { callback ->
    getContext()?.let {
      val heading = headingView.tag as? String ?: CeEditor.T.value
      val fontStyleDialog = FontStyleDialog(it, ActionCodes.ACTION_VALUE_FONT_WEIGHT, dispatcher, heading, callback)
      fontStyleDialog.show()
    }
  }
  private val fontSizeAction: () -> Unit = {
    getContext()?.let {
      // Passes the displayed text as the starting size, which is a single space when the last
      // snapshot had no font size.
      val fontSize = fontSizeView.text.toString()
      val fontStyleDialog = FontStyleDialog(it, ActionCodes.ACTION_VALUE_FONT_SIZE, dispatcher, fontSize)
      fontStyleDialog.show()
    }
  }
  private val fontColorAction: () -> Unit = {
    getContext()?.let {
      // The card's colour is passed as a decimal ARGB integer string, so it can be negative for
      // colours with a high alpha byte.
      val fontStyleDialog = FontStyleDialog(
        it, ActionCodes.ACTION_VALUE_FONT_COLOR, dispatcher,
        fontColorCard.cardBackgroundColor.defaultColor
          .toString()
      )
      fontStyleDialog.show()
    }
  }

  init {
    LayoutInflater.from(context).inflate(R.layout.view_fontstyle, this, true)

    bindClickListeners()
  }

  private fun bindClickListeners() {
    clickableIds.forEach { id ->
      findViewById<View>(id).setOnClickListener(this)
    }
  }

  /**
   * Checks the visibility first so that a call on an already hidden highlight makes no change.
   */
  fun hideHighlight() {
    if (highlightView.visibility != View.GONE) {
      highlightView.visibility = View.GONE
    }
  }

  val isHighlightVisible: Boolean get() = highlightView.isVisible

  /**
   * Copies a style snapshot into the panel: the on/off flags set the icon tints, and the style
   * values set the heading icon, the size text and the colour card.
   */
  fun updateState(snapshot: CeStyleSnapshot) {
    val activeState: CommonEditorStyleState = snapshot.activeStyle()

    boldView.drawable.setTint(getIconColor(activeState.bold))
    italicsView.drawable.setTint(getIconColor(activeState.italic))
    underlineView.drawable.setTint(getIconColor(activeState.underline))
    strikethroughView.drawable.setTint(getIconColor(activeState.strikeThrough))
    alignLeftView.drawable.setTint(getIconColor(activeState.justifyLeft))
    alignRightView.drawable.setTint(getIconColor(activeState.justifyRight))
    alignMiddleView.drawable.setTint(getIconColor(activeState.justifyCenter))
    quoteView.drawable.setTint(getIconColor(activeState.blockQuote))

    val styleValue: CommonEditorStyleValue = snapshot.styleValue()

    // The tag records the heading that classificationAction later hands to its dialog. Any value
    // other than H1, H2 or H3, null included, is overwritten below with T, so a heading of H4
    // shows ic_t and is stored as T.
    headingView.tag = styleValue.heading
    val headingRes = when (styleValue.heading) {

      CeEditor.H1.value -> R.drawable.ic_h1
      CeEditor.H2.value -> R.drawable.ic_h2
      CeEditor.H3.value -> R.drawable.ic_h3

      else -> {
        headingView.tag = CeEditor.T.value
        R.drawable.ic_t
      }
    }
    headingView.setImageResource(headingRes)

    // A null size shows a single space instead of the text from the previous snapshot.
    val fontSizeText = styleValue.fontSize?.toString() ?: " "
    fontSizeView.text = fontSizeText

    // With no foreground colour the card keeps the colour from the last snapshot that had one.
    styleValue.foreColor?.let {
      val colorInt = it.parseColorInt()
      fontColorCard.setCardBackgroundColor(colorInt)
    }

    // 处理标题按钮可用性
    runCatching {
      val heading = snapshot.enabledStyle().heading
      val headingLayout = fontWeightView
      if (heading) {
        headingLayout.setOnClickListener(this)
        headingLayout.alpha = 1.0f
      } else {
        headingLayout.setOnClickListener(null)
        headingLayout.alpha = 0.5f
      }
    }
  }

  /**
   * The context must be a FragmentActivity, because the dialog is shown through its
   * supportFragmentManager.
   */
  fun showCloudFontDialog() {
    context?.let {
      val cloudFontBottomDialog = CloudFontBottomDialog(it, dispatcher)
      cloudFontBottomDialog.show((it as FragmentActivity).supportFragmentManager, "cloud_font_dialog_fragment")
    }
  }

  /**
   * Switches the highlight panel: a hidden panel gets the offset, dispatcher and listener and is
   * then shown, and a visible one is hidden. The return value is the visibility after the switch.
   */
  fun showHighlight(
    yOffset: Int,
    highlightListener: FontHighlightView.OnColorSelectedListener
  ): Boolean {
    if (highlightView.visibility == View.GONE) {
      highlightView.setDispatcher(yOffset, dispatcher, null, null, highlightListener)
      highlightView.visibility = View.VISIBLE
    } else {
      hideHighlight()
    }
    return highlightView.isVisible
  }

  /**
   * Leaves the label unchanged while the font list has not arrived yet. Once it has, a code with
   * no matching materialCode, null included, clears the label to an empty string.
   */
  fun updateCurrentFontName(currentFont: String?) {
    val fonts = cloudFonts ?: return
    val currentFontName = fonts.find { it.materialCode == currentFont }?.takeIf { it.materialCode == currentFont }
      ?.title ?: ""
    currentFontNameView.text = currentFontName
  }

  /**
   * Each branch reports its event name before running its action, so the event is recorded even
   * when the dispatcher is null and the command does nothing.
   */
  override fun onClick(view: View?) {
    when (view?.id) {
      R.id.font_weight -> {
        trackDataCallback("title_classification")
        classificationAction.invoke(trackDataCallback)
      }

      R.id.font_size -> {
        trackDataCallback("click_fontsize")
        fontSizeAction.invoke()
      }

      R.id.color -> {
        trackDataCallback("click_fontcolor")
        fontColorAction.invoke()
      }

      R.id.blod -> {
        trackDataCallback("bold")
        dispatcher?.getCommandDispatcher()?.bold()
      }

      R.id.italics -> {
        trackDataCallback("italic")
        dispatcher?.getCommandDispatcher()?.italic()
      }

      R.id.underline -> {
        trackDataCallback("underline")
        dispatcher?.getCommandDispatcher()?.underline()
      }

      R.id.strikethrough -> {
        trackDataCallback("strikethrough")
        dispatcher?.getCommandDispatcher()?.strikethrough()
      }

      R.id.delete -> {
        trackDataCallback("removeformat")
        dispatcher?.getCommandDispatcher()?.removeFormat()
      }

      R.id.outdent -> {
        trackDataCallback("dedent")
        dispatcher?.getCommandDispatcher()?.outdent()
      }

      R.id.indent -> {
        trackDataCallback("indentation")
        dispatcher?.getCommandDispatcher()?.indent()
      }

      R.id.align_right -> {
        trackDataCallback("left_align")
        dispatcher?.getCommandDispatcher()?.justifyRight()
      }

      R.id.align_left -> {
        trackDataCallback("right_align")
        dispatcher?.getCommandDispatcher()?.justifyLeft()
      }

      R.id.align_middle -> {
        trackDataCallback("center_align")
        dispatcher?.getCommandDispatcher()?.justifyCenter()
      }

      R.id.quote -> {
        trackDataCallback("insert_block_quotation")
        dispatcher?.getCommandDispatcher()?.blockQuote()
      }

      R.id.cloud_font -> {
        // The cloud font button reports through fontTrackCallback, not through trackDataCallback
        // like the other buttons.
        fontTrackCallback("popclip")
        cloudFontAction.invoke()
      }

    }

  }

  override fun onFinishInflate() {
    super.onFinishInflate()
    // Stores each emitted list in cloudFonts, replacing the previous one; errors go to
    // ErrorLogger, and completion and subscription need no handling.
    MaterialManager.getMaterialsByType<CloudFont>(GroupType.CLOUD_FONT)
      .subscribe(io.reactivex.functions.Consumer {
        cloudFonts = it
      }, ErrorLogger, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())

  }

  /**
   * Holds the dispatcher used both for direct commands and for the dialogs and highlight panel
   * created later, so it must be set before those are opened.
   */
  fun setDispatcher(dispatcher: FormattingBarView.CeCommandDispatcher?) {
    this.dispatcher = dispatcher
  }

  /**
   * Both callbacks start as no-ops, so clicks made before this call record no events.
   */
  fun setTrackDataCallback(
    callback: (String) -> Unit,
    fontTrackCallback: (String) -> Unit
  ) {
    trackDataCallback = callback
    this.fontTrackCallback = fontTrackCallback
  }
}
