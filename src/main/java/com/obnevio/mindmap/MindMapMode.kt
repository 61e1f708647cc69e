/*
 * Pairs each mind-map view mode with the string the editor script uses for it and with its toolbar
 * icon.
 */
package com.obnevio.mindmap

import com.obnevio.eldaren.R

enum class MindMapMode(val value: String, val icon: Int) {
    OUTLINE("outline", R.drawable.ic_mindmap_tool_bar_outline),
    MINDMAP("mindmap", R.drawable.ic_mindmap_tool_bar_tree);
}
