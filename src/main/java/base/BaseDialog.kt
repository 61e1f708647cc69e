package base

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import com.obnevio.eldaren.R

/**
 * A full-width dialog at the bottom of the screen showing [layoutId]; subclasses bind the clicks
 * of their options to [onClick] and mark the selected one.
 */
abstract class BaseDialog(context: Context) :
    Dialog(context, R.style.SuperNoteFontStyleBottomDialog), View.OnClickListener {

    /** The layout the dialog shows. */
    abstract val layoutId: Int

    /** Sets this dialog as the click listener of its option views. */
    abstract fun bindClickListeners()

    /** Marks the option that is selected now. */
    open fun highlightSelected() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        window?.let { w ->
            w.setGravity(Gravity.BOTTOM)
            w.setWindowAnimations(R.style.BottomDialog_Animation)
            w.setBackgroundDrawableResource(android.R.color.transparent)
            w.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        }
        bindClickListeners()
        highlightSelected()
    }
}
