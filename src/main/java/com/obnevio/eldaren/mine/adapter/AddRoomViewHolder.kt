package com.obnevio.eldaren.mine.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * 添加自定义分组的 ViewHolder
 */
class AddRoomViewHolder(v: View) : RecyclerView.ViewHolder(v)
