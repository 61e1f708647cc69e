package com.obnevio.supernote.views

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InsertLatexDialogTest {

    /** The formula editor opens on its Symbols tab: 40 Greek letters, alpha first, and a tap inserts its command. */
    @Test
    fun formulaEditorShowsTheGreekSymbolsAndATapInsertsAlpha() {
        val dialog = shownDialog()
        assertTrue(dialog.isShowing)

        val grid = InsertLatexDialog.symbolRecycler(dialog)
        assertEquals(40, grid.adapter!!.itemCount)
        grid.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("window.latexEditor && window.latexEditor.insertLatex(\"\\\\alpha\")",
            shadowOf(InsertLatexDialog.latexWebView(dialog)).lastEvaluatedJavascript)
    }

    /** Done asks the formula page for the finished formula before the dialog goes, though dismissing releases the page bridge. */
    @Test
    fun doneAsksTheFormulaPageToConfirm() {
        val dialog = shownDialog()

        dialog.findViewById<android.view.View>(com.obnevio.eldaren.R.id.apply).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(!dialog.isShowing)
        assertEquals("window.latexEditor && window.latexEditor.confirm()",
            shadowOf(InsertLatexDialog.latexWebView(dialog)).lastEvaluatedJavascript)
    }

    /** The formula editor as the note editor shows it, with no math block behind it. */
    private fun shownDialog(): InsertLatexDialog {
        val screen = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val dialog = InsertLatexDialog(screen, null, null)
        dialog.show()
        shadowOf(Looper.getMainLooper()).idle()
        return dialog
    }
}
