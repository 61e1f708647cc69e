package com.evernote.ui

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListView
import com.evernote.PreferenceHelper
import com.evernote.ui.skittles.NoteButtonType
import com.evernote.ui.skittles.SkittleUtils
import com.obnevio.eldaren.R
import com.obnevio.utils.QuickNoteHelper

/**
 * Lets the user pick the quick-note buttons: the buttons now shown start checked, and saving
 * stores the checked ones, in list order and at most SkittleUtils.maxButtonCount(), as the V3
 * configuration that QuickNoteHelper reads.
 */
class QuickNoteConfigActivity : EvernoteActivity() {

    private val types = NoteButtonType.getNotetypeDefaultConfig()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quick_note_config)
        val list = findViewById<ListView>(R.id.quick_note_config_list)
        list.choiceMode = ListView.CHOICE_MODE_MULTIPLE
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_multiple_choice, types.map { it.name })
        if (savedInstanceState == null) {
            val shown = QuickNoteHelper.getButtons()
            types.forEachIndexed { index, type -> list.setItemChecked(index, shown.contains(type)) }
        }
        findViewById<Button>(R.id.quick_note_config_save).setOnClickListener {
            val checked = list.checkedItemPositions
            val chosen = types.filterIndexed { index, _ -> checked.get(index) }.take(SkittleUtils.maxButtonCount())
            PreferenceHelper.writeStringList("QUICK_NOTE_BUTTON_CONFIGURATION_V3", NoteButtonType.toStringArrayList(chosen))
            finish()
        }
    }
}
