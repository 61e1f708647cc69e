/*
 * Shows the settings screen for an existing room: it reads a SolviraRoomInfo from the launch
 * intent, fills the name, profile and introduction fields from it, and wires the save and delete
 * buttons, the text fields and the tag views to listener objects that receive this activity.
 * SolviraRoomViewModel drives the rest through four LiveData streams: the tag catalogue, the save
 * result, the delete result and a flag that picks which delete dialog to show. When tags arrive,
 * the room's own tags are marked in allTags and copied into selectedTags. After that,
 * renderAllTags draws the whole catalogue and updateSelectedTags redraws the chosen tags, their
 * count and the save button state.
 */
package com.obnevio.eldaren.activity

import android.app.AlertDialog
import android.content.Intent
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
import broadcast.Broadcaster
import com.evernote.Evernote
import com.evernote.util.ActionBarUtils
import com.evernote.util.StringCheckUtil
import com.evernote.util.ToastUtils
import com.google.android.exoplayer2.util.UiUtils
import com.obnevio.discoveryinxiang.ui.FlowLayout
import com.obnevio.eldaren.R
import com.obnevio.eldaren.bean.SolviraRoomInfo
import com.obnevio.eldaren.bean.SysCategoryTags
import com.obnevio.eldaren.mine.activity.BaseTitleBarActivity
import com.obnevio.eldaren.mine.activity.PublishSettingsActivity
import com.obnevio.eldaren.util.EldarenTracker
import com.obnevio.eldaren.viewmodel.SolviraRoomViewModel

/**
 * 用户圈设置页：编辑用户圈、删除用户圈
 */
class SolviraRoomSettingActivity : BaseTitleBarActivity() {

    /**
     * Taken from the "solviraRoomInfo" intent extra. If it is null, the fields start empty and a
     * delete is sent with "" as the room guid.
     */
    var roomInfo: SolviraRoomInfo? = null
        private set

    /**
     * Entries are the same objects as in allTags, because the tags observer adds them from there.
     * Removing an allTags entry therefore finds its own object.
     */
    var selectedTags = arrayListOf<SysCategoryTags>()
        private set

    /**
     * Filled only by the tags observer and drawn in full by renderAllTags.
     */
    val allTags = arrayListOf<SysCategoryTags>()

    internal val viewModel by viewModels<SolviraRoomViewModel>()

    override fun setStatusBarGrayBg() {
        ActionBarUtils.applyWindowColors(
            this,
            resources.getColor(R.color.eldaren_room_create_main_bg)
        )
    }

    override fun getTitleText(): String {
        return getString(R.string.eldaren_room_setting)

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_solvira_room_setting
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        roomInfo = intent.getParcelableExtra("solviraRoomInfo")

        val submitTv = findViewById<Button>(R.id.submit)
        // Stays disabled until updateSelectedTags runs with a non-null tag and checks the fields
        // again.
        submitTv.isEnabled = false

        val nameEt = findViewById<EditText>(R.id.edit_name)

        // 加载设置内容
        nameEt.setText(roomInfo?.collectionName)

        val profileEt = findViewById<EditText>(R.id.edit_profile)
        profileEt.setText(roomInfo?.profile)

        val introEt = findViewById<EditText>(R.id.edit_intro)
        introEt.setText(roomInfo?.introduction)

        val tagNumberTv = findViewById<TextView>(R.id.tv_tag)
        // Starts at "0" and is overwritten by updateSelectedTags once tags load.
        tagNumberTv.text = getString(R.string.eldaren_room_tags_count, "0")

        // 埋点
        EldarenTracker.track(SettingsShowAction)

        // A null or empty tag list is ignored, so nothing is drawn or marked.
        viewModel.tagsLiveData.observe(this, { tags ->
            tags?.let {
                if (it.isNotEmpty()) {
                    allTags.addAll(it)

                    // Tags are matched by categoryTagGuid. For example, if the catalogue is A, B,
                    // C and the room holds B, only B gets selected = true and is added to
                    // selectedTags.
                    allTags.forEach { allTag ->
                        val tagsFromRoom = roomInfo?.categoryTags
                        tagsFromRoom?.forEach { selectedTag ->
                            if (allTag.categoryTagGuid == selectedTag.categoryTagGuid) {
                                allTag.selected = true
                                selectedTags.add(allTag)
                            }
                        }
                    }


                    // With null and false, remove(null) finds nothing and the tags?.let block is
                    // skipped. The submit state is left alone, and only the selected list and
                    // count are redrawn.
                    updateSelectedTags(null, false)

                    // Runs after the selected flags are set, so matched tags show the selected
                    // icon.
                    renderAllTags()
                }
            }
        })

        /**
         * 保存后回调
         */
        viewModel.subscribedLiveData.observe(this, Observer {
            // Comparing to true also covers a null value, which is ignored.
            if (it == true) {
                // The update broadcast goes out before finish() so other screens can refresh.
                Broadcaster.send(
                    Evernote.getEvernoteApplicationContext(),
                    Intent("event_solvira_room_update_success")
                )

                finish()
            }
        })

        /**
         * 删除用户圈后回调
         */
        viewModel.ownerLiveData.observe(this, Observer {
            if (it == true) {
                ToastUtils.showLong(R.string.eldaren_room_delete_success)

                val intent = Intent("event_solvira_room_delete_success")
                // Carries the guid of the deleted room, or "" when roomInfo is null.
                intent.putExtra("SOLVIRA_ROOM_GUID", roomInfo?.collectionGuid ?: "")
                Broadcaster.send(Evernote.getEvernoteApplicationContext(), intent)

                finish()
            }
        })

        /**
         * 是否需要去设置页配置发布设置（针对默认的用户圈）
         */
        viewModel.publishEnableLiveData.observe(this, Observer {
            // A true value offers a jump to PublishSettingsActivity. A false value asks for
            // confirmation and then calls deleteCollection.
            it?.let { enable ->
                if (enable) {
                    val alert = AlertDialog.Builder(this)
                        .setMessage(R.string.eldaren_room_delete_default_dialog_title)
                        .setPositiveButton(
                            R.string.eldaren_room_change_settings
                        ) { _, _ ->
                            // 跳转设置
                            PublishSettingsActivity.start(this)
                        }
                        .setNegativeButton(R.string.cancel, EmptyDialogClickListener
                        )
                        .create()
                    alert.show()
                } else {
                    val alert = AlertDialog.Builder(this)
                        .setTitle(R.string.eldaren_room_delete_alert_title)
                        .setPositiveButton(R.string.confirm
                        ) { _, _ ->
                            viewModel.deleteCollection(roomInfo?.collectionGuid ?: "")
                        }
                        .setNegativeButton(R.string.cancel, NoOpDialogClickListener)
                        .create()

                    alert.show()
                }
            }
        })

        submitTv.setOnClickListener(RoomSettingSaveClickListener(this))
        findViewById<TextView>(R.id.tv_delete).setOnClickListener(RoomDeleteClickListener(this))
        nameEt.addTextChangedListener(RoomNameWatcher(this))
        profileEt.addTextChangedListener(RoomProfileWatcher(this))
        profileEt.setOnEditorActionListener(EnterKeyListener)
        introEt.addTextChangedListener(RoomSettingTextWatcher(this))
        introEt.setOnEditorActionListener(EnterKeyListener2)

        // Called last, after every observer and listener is attached.
        viewModel.loadData()
    }


    /**
     * Clears the layout and inflates one item per catalogue tag. All items share the single lp
     * instance built below.
     */
    fun renderAllTags() {
        val tagListLayout = findViewById<FlowLayout>(R.id.tag_list)
        tagListLayout.removeAllViews()

        val lp = ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            UiUtils.dpToPx(28)
        )

        lp.marginStart = UiUtils.dpToPx(5)
        lp.marginEnd = UiUtils.dpToPx(5)
        lp.bottomMargin = UiUtils.dpToPx(10)



        allTags.forEach {
            val tagItem = LayoutInflater.from(this)
                .inflate(R.layout.flowlayout_solvira_room_create_tag_all_item, null)

            // Comparing to true treats a null selected value as unselected.
            tagItem.isSelected = it.selected == true

            val label = tagItem.findViewById<TextView>(R.id.label)

            label.text = "# ${it.categoryTagName}"

            if (tagItem.isSelected) {
                tagItem.findViewById<ImageView>(R.id.image).setImageDrawable(
                    ContextCompat.getDrawable(
                        this,
                        R.drawable.tag_selected
                    )
                )
            } else {
                tagItem.findViewById<ImageView>(R.id.image).setImageDrawable(
                    ContextCompat.getDrawable(
                        this,
                        R.drawable.tag_add
                    )
                )
            }

            tagItem.setOnClickListener(TagSelectClickListener(tagItem, it, this, lp))

            tagListLayout.addView(tagItem, lp)

        }


    }

    /**
     * isAdd = true requires a non-null tag, because of the !! operator. Save is enabled only when
     * name and profile are non-empty and at least one tag is selected; the introduction is not
     * checked. For example, if the name is filled, the profile is empty and two tags are chosen,
     * save stays disabled.
     */
    fun updateSelectedTags(tags: SysCategoryTags?, isAdd: Boolean) {
        if (isAdd) {
            selectedTags.add(tags!!)
        } else {
            selectedTags.remove(tags)
        }

        tags?.let {
            // 刷新保存按钮状态
            var enable = false

            val name = findViewById<EditText>(R.id.edit_name)
            val profile = findViewById<EditText>(R.id.edit_profile)
            val submit = findViewById<Button>(R.id.submit)


            if (!StringCheckUtil.isEmpty(name.text.toString())) {

                val profileStr = profile.text.toString()

                if (!StringCheckUtil.isEmpty(profileStr)) {
                    if (selectedTags.isNotEmpty()) {
                        enable = true
                    }
                }
            }

            submit.isEnabled = enable
        }

        // 更新已选标签列表
        val lp = ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            UiUtils.dpToPx(28)
        )

        lp.marginStart = UiUtils.dpToPx(5)
        lp.marginEnd = UiUtils.dpToPx(5)
        lp.bottomMargin = UiUtils.dpToPx(10)

        val selectedTagList = findViewById<FlowLayout>(R.id.tag_selected)
        selectedTagList.removeAllViews()
        // Every chosen tag is redrawn with the delete icon, and its click listener gets the tag,
        // this activity and lp.
        selectedTags.forEach {
            val selectedTagItem = LayoutInflater.from(this)
                .inflate(R.layout.flowlayout_solvira_room_create_tag_all_item, null)

            selectedTagItem.findViewById<TextView>(R.id.label).apply {
                text = "# ${it.categoryTagName}"
            }

            selectedTagItem.findViewById<ImageView>(R.id.image).setImageDrawable(
                ContextCompat.getDrawable(
                    this,
                    R.drawable.tag_delete
                )
            )

            selectedTagItem.setOnClickListener(SelectedTagClickListener(it, this, lp))

            selectedTagList.addView(selectedTagItem, lp)
        }

        findViewById<TextView>(R.id.tv_tag).apply {
            // The count reflects selectedTags after the add or remove above.
            text = getString(R.string.eldaren_room_tags_count, selectedTags.size.toString())
        }
    }

    // 统计不在下列字符范围内的字符数（如代理对字符），结果折半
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

        // Integer division pairs the surrogates: "a😀" gives 2 / 2 = 1, while a single counted unit
        // gives 1 / 2 = 0.
        return count / 2
    }

}
