/*
 * Lists graph feature introductions in a vertical RecyclerView. onCreate builds a fixed, ordered
 * list of IntroFunction entries and passes it to MoreFunctionIntroAdapter. It also wires the back
 * button and a button that opens helpUrl in WebActivity. Each row shows either an icon or a text
 * description, chosen by the entry's isHaveIcon flag.
 */
package com.obnevio.jalnolix.ui

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.WebActivity
import com.google.android.exoplayer2.util.MixedUtils
import com.obnevio.eldaren.R

class GraphMoreFunctionIntroductionActivity : EvernoteFragmentActivity() {

    lateinit var rvFunctionIntro: RecyclerView

    /**
     * The help page that the more-function button opens.
     */
    private val helpUrl = "https://www.notes-app.example/hc/articles/knowledge2/"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_introduction_function_more_graph)
        rvFunctionIntro = findViewById(R.id.function_intro)
        rvFunctionIntro.layoutManager = LinearLayoutManager(this)
        findViewById<ImageView>(R.id.back).setOnClickListener { finish() }
        // The list order is the on-screen order, with seven entries.
        val introFunctions = arrayListOf(
            IntroFunction.NOTE_NODE,
            IntroFunction.NOTE_LINK_DIRECTION,
            IntroFunction.NOTE_LINK_BUILD_ED,
            IntroFunction.AI_REC_NOTE_LINK,
            IntroFunction.QUICK_LINK_REC_NOTE,
            IntroFunction.CHOOSE_LINK_DIRECTION,
            IntroFunction.AI_REC_TAG
        )
        rvFunctionIntro.adapter = MoreFunctionIntroAdapter(this, introFunctions)
        findViewById<TextView>(R.id.btn_more_function).setOnClickListener {
            startActivity(WebActivity.createIntent(this, Uri.parse(helpUrl)))
        }
    }

    /**
     * Answers true when the base activity asks whether it is pin-lockable.
     */
    override fun isPinLockable(): Boolean {
        return true
    }


    /**
     * Each entry gives a name string, a drawable, an icon flag and a description string. Entries
     * with icons set desRes to 0, which is never read. AI_REC_TAG sets resId to 0 and isHaveIcon
     * to false, so only its desRes is read.
     */
    enum class IntroFunction(val functionNameRes: Int, val resId: Int, val isHaveIcon: Boolean, val desRes: Int) {
        NOTE_NODE(R.string.note_node, R.drawable.ic_note_node, true, 0),
        NOTE_LINK_DIRECTION(R.string.note_link_dur, R.drawable.ic_note_link_dur, true, 0),
        NOTE_LINK_BUILD_ED(R.string.note_link_build, R.drawable.ic_note_link_build, true, 0),
        AI_REC_NOTE_LINK(R.string.ai_rec_note_link, R.drawable.ic_ai_rec_note_link, true, 0),
        QUICK_LINK_REC_NOTE(R.string.quick_link_note, R.drawable.ic_quick_link_note, true, 0),
        CHOOSE_LINK_DIRECTION(R.string.choose_link_dur, R.drawable.ic_choose_link_dur, true, 0),
        AI_REC_TAG(R.string.ai_tag, 0, false, R.string.ai_tag_right);
    }

    /**
     * Uses one view type and holds the list passed in. The item count follows that list's size.
     */
    class MoreFunctionIntroAdapter(private val context: Context, private val items: ArrayList<IntroFunction>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return MoreFunctionIntroHolder(LayoutInflater.from(context).inflate(R.layout.item_function_introduction, parent, false))
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The cast holds because onCreateViewHolder only creates MoreFunctionIntroHolder.
            val functionHolder = holder as MoreFunctionIntroHolder
            val function = items[position]
            functionHolder.nameView.text = context.resources.getString(function.functionNameRes)
            // Both visibilities are set on every bind because holders are recycled. A holder bound
            // first to AI_REC_TAG and later to NOTE_NODE must show the icon again and hide the
            // description.
            if (function.isHaveIcon) {
                functionHolder.iconView.visibility = View.VISIBLE
                functionHolder.descView.visibility = View.GONE
                MixedUtils.setImageResourceFromId(functionHolder.iconView, function.resId)
            } else {
                functionHolder.iconView.visibility = View.GONE
                functionHolder.descView.visibility = View.VISIBLE
                functionHolder.descView.text = context.resources.getString(function.desRes)
            }
        }

        /**
         * Looks up the three row views once, when the holder is created.
         */
        class MoreFunctionIntroHolder(v: View) : RecyclerView.ViewHolder(v) {
            val nameView: TextView = itemView.findViewById(R.id.function_name)
            val iconView: ImageView = itemView.findViewById(R.id.function_icon)
            val descView: TextView = itemView.findViewById(R.id.function_desction)
        }
    }
}
