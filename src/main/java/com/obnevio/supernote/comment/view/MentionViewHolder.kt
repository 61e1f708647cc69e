/*
 * Finds one mention row's name text and delete container once per created row; the casts throw if
 * the layout's views differ.
 */
package com.obnevio.supernote.comment.view

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.eldaren.R

class MentionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val nameView = view.findViewById<View>(R.id.name) as TextView
    val deleteButton = view.findViewById<View>(R.id.delete) as ViewGroup

}
