/*
 * Cancelling the dialog this listener is attached to runs no code, because onCancel has an empty
 * body.
 */
package com.obnevio.supernote.comment.dialog

import android.content.DialogInterface

/**
 * 更多菜单的取消事件监听
 */
internal class MoreMenuCancelListener constructor(menu: CommentMoreMenu) :
    DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface) {
    }
}
