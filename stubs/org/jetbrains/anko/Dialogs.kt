// Stand-in for Anko's AlertBuilder and Context.alert: builds an AlertDialog from title, message and button settings.
package org.jetbrains.anko

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.view.View

interface AlertBuilder<out D : DialogInterface> {
    var isCancelable: Boolean
    var titleResource: Int
    var messageResource: Int
    var customView: View

    fun positiveButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit)

    fun negativeButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit)

    fun show(): D
}

fun Context.alert(init: AlertBuilder<DialogInterface>.() -> Unit): AlertBuilder<AlertDialog> =
    AndroidAlertBuilder(this).apply { init() }

internal class AndroidAlertBuilder(context: Context) : AlertBuilder<AlertDialog> {
    private val builder = AlertDialog.Builder(context)

    override var isCancelable: Boolean = true
        set(value) {
            field = value
            builder.setCancelable(value)
        }

    override var titleResource: Int = 0
        set(value) {
            field = value
            builder.setTitle(value)
        }

    override var messageResource: Int = 0
        set(value) {
            field = value
            builder.setMessage(value)
        }

    private var view: View? = null
    /**
     * Reading this stub's customView gives the view last set, or throws NullPointerException
     * before one is set. In Anko this property has no usable getter, so every read throws.
     */
    override var customView: View
        get() = view!!
        set(value) {
            view = value
            builder.setView(value)
        }

    override fun positiveButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setPositiveButton(buttonTextResource) { dialog, _ -> onClicked(dialog) }
    }

    override fun negativeButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setNegativeButton(buttonTextResource) { dialog, _ -> onClicked(dialog) }
    }

    override fun show(): AlertDialog = builder.show()
}
