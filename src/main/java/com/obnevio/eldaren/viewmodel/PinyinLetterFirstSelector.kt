package com.obnevio.eldaren.viewmodel

import com.obnevio.eldaren.widget.tree.TreeNode
import eldaren.model.SolviraTreeNode

/**
 * 名称开头拼音是否是字母
 */
val PinyinLetterFirstSelector: (TreeNode<SolviraTreeNode>) -> Comparable<*> =
    {
        val isAlphabetStart =
            it.data?.pinyinName()?.firstOrNull()?.isLetter() ?: false
        if (isAlphabetStart) 1 else -1
    }
