package com.obnevio.clipper

/** Told when the page's remote style sheets have been processed. */
interface StyleSheetListener {
    fun onStyleSheetsProcessed(failed: Boolean)
}
