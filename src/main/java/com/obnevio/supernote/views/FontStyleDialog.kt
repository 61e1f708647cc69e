/*
 * Full-width dialog anchored to the bottom that shows one of three font panels, chosen by type:
 * size, color or weight. The panels are lazy, so only the one matching type is ever built. param
 * carries the current value into that panel, and the weight panel also gets callback. The cancel
 * view closes the dialog, and an unknown type leaves the container empty.
 */
package com.obnevio.supernote.views

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import colors.SupernoteColors
import com.obnevio.eldaren.R
import style.ActionCodes
import app.eldaren.util.EldarenUtils

class FontStyleDialog(context: Context,
                      private val type: Int,
                      private val formattingBar: FormattingBarView.CeCommandDispatcher?,
                      private val param: String = "",
                      private val callback: ((command: String) -> Unit)? = null)
    : Dialog(context, R.style.SuperNoteFontStyleBottomDialog) {

    /**
     * Must not be read before setContentView in onCreate, or the lookup finds no container view.
     */
    private val container: LinearLayout by lazy {
        findViewById(R.id.container)
    }
    private val colorView: FontColorView by lazy { FontColorView(context, formattingBar = formattingBar) }
    private val sizeView: FontSizeView by lazy { FontSizeView(context, dispatcher = formattingBar) }
    private val weightView: FontWeightView by lazy {
        FontWeightView(
            context, dispatcher = formattingBar,
            param = param, callback = callback
        )
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.dialog_font_style)
        // The transparent background lets the layout's own shape show. Width MATCH_PARENT
        // stretches the sheet across the screen.
        window?.let {
            it.setGravity(Gravity.BOTTOM)
            it.setWindowAnimations(R.style.BottomDialog_Animation)
            it.setBackgroundDrawableResource(android.R.color.transparent)

            val lp: WindowManager.LayoutParams? = it.attributes
            lp?.width = ViewGroup.LayoutParams.MATCH_PARENT
            lp?.height = ViewGroup.LayoutParams.WRAP_CONTENT

            it.attributes = lp
        }

        // When getTintColor() is positive, the parent gets a fixed height of that value plus 75dp
        // in pixels, e.g. 300 + 150 = 450 px at density 2. Otherwise the layout height stays as
        // declared.
        if (SupernoteColors.getTintColor() > 0){
            val parent = findViewById<LinearLayout>(R.id.parent)
            parent.layoutParams.height = SupernoteColors.getTintColor() + EldarenUtils.dpToPx(context, 75)
        }



        findViewById<View>(R.id.cancel).setOnClickListener(DismissClickListener(this))


        when (type) {
            ActionCodes.ACTION_VALUE_FONT_SIZE -> {
                // The size panel receives param as the raw string.
                sizeView.setCurrentFontSize(param)
                container.addView(sizeView)
            }
            ActionCodes.ACTION_VALUE_FONT_COLOR -> {
                // Precondition for the color panel: param must be a decimal integer string, or
                // toInt() throws.
                colorView.setCurrentColor(param.toInt())
                container.addView(colorView)
            }
            ActionCodes.ACTION_VALUE_FONT_WEIGHT -> {
                container.addView(weightView)
            }
            else -> Unit
        }

    }



}
