package com.obnevio.eldaren.viewmodel

import com.obnevio.eldaren.widget.tree.TreeNode
import eldaren.model.SolviraTreeNode

/**
 *  层级为0的父节点
 */
val TreeNodeZeroFilter: (TreeNode<SolviraTreeNode>) -> Boolean = { it.parentId == 0L }
