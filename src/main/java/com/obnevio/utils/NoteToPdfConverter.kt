package com.obnevio.utils

import android.content.Context
import android.webkit.WebView
import java.io.File

/** Turns the note shown in an editor web view into a PDF file; the printing is [WebViewPdfPrinter]'s. */
class NoteToPdfConverter {

    /** Told whether the PDF was written. */
    interface Listener : WebViewPdfPrinter.PrintCallback

    fun convert(context: Context, webView: WebView?, outputFile: File, listener: Listener) {
        WebViewPdfPrinter().printToPdf(context, webView, outputFile, listener)
    }
}
