package com.obnevio.eldaren.viewmodel

import com.obnevio.eldaren.widget.tree.TreeNode
import eldaren.model.SolviraTreeNode

/**
 * 拼音首字母并且是字母，不是字母就是#
 */
val PinyinInitialKeySelector: (TreeNode<SolviraTreeNode>) -> Char? =
    {
        val initial = it.data?.pinyinName()?.firstOrNull()
        if (initial != null && !initial.isLetter()) '#' else initial
    }
