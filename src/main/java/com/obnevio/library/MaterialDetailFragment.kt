/*
 * Fills the detail layout from the material that initFromIntent stored, so that call must come
 * before onCreateView; with no material, the layout keeps its own texts and the title is left
 * alone.
 */
package com.obnevio.library

import android.content.Intent
import android.os.Bundle
import android.text.format.DateFormat
import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.evernote.ui.EvernoteFragment
import com.obnevio.eldaren.R
import com.obnevio.library.bean.Material

/**
 * Shows the details of one material (name, type, size, creation and update time). The material
 * comes from the "EXTRA_MATERIAL_INFO" extra of the hosting activity's intent.
 */
class MaterialDetailFragment : EvernoteFragment() {

    private var material: Material? = null

    override fun getFragmentName(): String = "MaterialDetailFragment"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        val rootView = inflater.inflate(R.layout.library_material_detail, container, false)
        // The title uses the bare name, while the name row shows the name plus its extension.
        material?.let { material ->
            mActivity.title = material.name
            rootView.findViewById<TextView>(R.id.material_detail_name).text = material.fullName
            // A null extension falls back to the MIME type; an empty one is shown as it is.
            rootView.findViewById<TextView>(R.id.material_detail_type).text = material.extension ?: material.mime
            rootView.findViewById<TextView>(R.id.material_detail_size).text =
                Formatter.formatFileSize(requireContext(), material.resourceSize)
            // Both times use the device's medium date format; DateFormat reads a Long as
            // milliseconds since the epoch, so only the date part appears.
            val dateFormat = DateFormat.getMediumDateFormat(requireContext())
            rootView.findViewById<TextView>(R.id.material_detail_created).text = dateFormat.format(material.createTime)
            rootView.findViewById<TextView>(R.id.material_detail_updated).text = dateFormat.format(material.updateTime)
        }
        return rootView
    }

    companion object {
        /** Takes the material from the intent's "EXTRA_MATERIAL_INFO" extra; a missing extra leaves it null. */
        @JvmStatic
        fun initFromIntent(fragment: MaterialDetailFragment, intent: Intent?) {
            // An extra of another type makes this cast throw.
            fragment.material = intent?.getSerializableExtra("EXTRA_MATERIAL_INFO") as Material?
        }
    }
}
