package com.obnevio.eldaren.viewmodel

import com.obnevio.eldaren.widget.tree.TreeNode
import eldaren.model.SolviraTreeNode

/**
 * 拼音姓名排序
 */
val PinyinNameSelector: (TreeNode<SolviraTreeNode>) -> String? = { it.data?.pinyinName() }
