/*
 * Lets the user create a room from a name, an optional intro and one or more category tags picked
 * from a list the server supplies. onCreate subscribes to two view-model streams: tagsLiveData
 * fills allTags and rebuilds the tag chips, and subscribedLiveData ends a create attempt by
 * closing the page or showing a network toast. The tag click listeners call toggleSelectedTag,
 * which keeps selectedTags, the count label and the submit button in step. isSubmitting is shared
 * with the submit listener and cleared whenever a create result comes in.
 */
package com.obnevio.eldaren.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.evernote.util.ActionBarUtils
import android.widget.Toast
import com.evernote.util.ToastUtils
import com.google.android.exoplayer2.util.UiUtils
import com.obnevio.discoveryinxiang.ui.FlowLayout
import com.obnevio.eldaren.R
import com.obnevio.eldaren.bean.SysCategoryTags
import com.obnevio.eldaren.mine.activity.BaseTitleBarActivity
import com.obnevio.eldaren.viewmodel.SolviraRoomViewModel

/**
 * Creates a solvira room: a name, a profile, an optional intro and one to three category tags.
 */
class SolviraRoomCreateActivity : BaseTitleBarActivity() {

    val viewModel by viewModels<SolviraRoomViewModel>()

    /** True while a create request is in flight, so a second tap is ignored. */
    var isSubmitting = false

    var isNameValid = false

    /** The intro is optional, so it is valid from the start. */
    var isIntroValid = true

    /**
     * Tags picked so far, in pick order; toggleSelectedTag keeps each tag in it at most once.
     */
    val selectedTags = arrayListOf<SysCategoryTags>()

    /**
     * Every tag the server returned; it is replaced as a whole, never merged.
     */
    private val allTags = arrayListOf<SysCategoryTags>()

    override fun setStatusBarGrayBg() {
        ActionBarUtils.applyWindowColors(this, resources.getColor(R.color.eldaren_room_create_main_bg))
    }

    override fun getTitleText(): String = getString(R.string.eldaren_room_create_title)

    override fun getLayoutId(): Int = R.layout.activity_solvira_room_create

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val submit = findViewById<Button>(R.id.submit)
        // Stays disabled until toggleSelectedTag finds a non-blank name, a valid intro and at
        // least one tag.
        submit.isEnabled = false
        findViewById<TextView>(R.id.tv_tag).text = getString(R.string.eldaren_room_tags_count, "0")

        // A null or empty list keeps the tags already shown instead of blanking the list.
        viewModel.tagsLiveData.observe(this, Observer { tags ->
            if (!tags.isNullOrEmpty()) {
                allTags.clear()
                allTags.addAll(tags)
                renderAllTags()
            }
        })
        // createRoom reports through subscribedLiveData: true on success.
        viewModel.subscribedLiveData.observe(this, Observer {
            // Cleared before branching, so after a failure the next tap can submit again.
            isSubmitting = false
            if (it == true) {
                finish()
            } else {
                ToastUtils.makeToast(R.string.eldaren_net_error, Toast.LENGTH_SHORT).show()
            }
        })

        findViewById<EditText>(R.id.edit_name).addTextChangedListener(SolviraNameTextWatcher(this))
        submit.setOnClickListener(SolviraRoomCreateClickListener(this))
        // The reply arrives through tagsLiveData above, so the observer must be registered first.
        viewModel.fetchRoomTag()
    }

    fun hasTagsSelected(): Boolean = selectedTags.isNotEmpty()

    /** Adds or removes [tag] from the selection and refreshes the count and the submit button. */
    fun toggleSelectedTag(tag: SysCategoryTags, selected: Boolean) {
        if (selected) {
            // The contains check keeps a repeated select from adding the same tag twice.
            if (!selectedTags.contains(tag)) selectedTags.add(tag)
        } else {
            selectedTags.remove(tag)
        }
        findViewById<TextView>(R.id.tv_tag).text =
            getString(R.string.eldaren_room_tags_count, selectedTags.size.toString())
        val name = findViewById<EditText>(R.id.edit_name).text.toString()
        // The name is checked directly as non-blank here; the intro flag is taken as last set.
        findViewById<Button>(R.id.submit).isEnabled =
            name.isNotBlank() && isIntroValid && hasTagsSelected()
    }

    fun renderAllTags() {
        val tagListLayout = findViewById<FlowLayout>(R.id.tag_list)
        // Old chips are removed first, so a second tag list replaces the chips rather than adding
        // to them.
        tagListLayout.removeAllViews()
        // One LayoutParams object is passed to every chip: 28dp tall, 5dp at each side and 10dp
        // below.
        val lp = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, UiUtils.dpToPx(28))
        lp.marginStart = UiUtils.dpToPx(5)
        lp.marginEnd = UiUtils.dpToPx(5)
        lp.bottomMargin = UiUtils.dpToPx(10)
        allTags.forEach {
            val tagItem = LayoutInflater.from(this)
                .inflate(R.layout.flowlayout_solvira_room_create_tag_all_item, null)
            // The chip's starting state comes from the tag's own selected flag; null counts as
            // unselected.
            tagItem.isSelected = it.selected == true
            tagItem.findViewById<TextView>(R.id.label).text = "# ${it.categoryTagName}"
            // Selected chips show tag_selected, the others tag_add.
            tagItem.findViewById<ImageView>(R.id.image).setImageDrawable(
                ContextCompat.getDrawable(this, if (tagItem.isSelected) R.drawable.tag_selected else R.drawable.tag_add)
            )
            // The listener gets the chip, its tag, this activity and the shared LayoutParams.
            tagItem.setOnClickListener(TagSelectClickListener3(tagItem, it, this, lp))
            tagListLayout.addView(tagItem, lp)
        }
    }

    /** Counts surrogate halves and halves the result, so a surrogate pair counts once. */
    fun countVisibleChars(input: String): Int {
        var count = 0
        input.forEach {
            if (!(it == '\u0000' ||
                it == '\t' ||
                it == '\n' ||
                it == '\r' ||
                ' ' <= it && it <= '\uD7FF' ||
                '\uE000' <= it && it <= '\uFFFD' ||
                0x10000 <= it.code && it.code <= 0x10FFFF)
            ) {
                count++
            }
        }
        // Example: "a" plus one emoji stored as a surrogate pair counts 0 for "a" and 2 for the
        // pair, giving 2 / 2 = 1; plain text with no surrogates returns 0.
        return count / 2
    }
}
