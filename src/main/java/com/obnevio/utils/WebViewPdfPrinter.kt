/*
 * Prints a WebView's content into a PDF file by driving its PrintDocumentAdapter directly.
 * printToPdf recreates the output file, opens a descriptor on it and starts a layout. The
 * adapter's layout and write callbacks are classes rather than interfaces, so proxies for them are
 * generated with ProxyBuilder into a private dex cache directory. A finished layout leads to
 * writePdf, which writes all pages into the descriptor; any write callback releases the adapter
 * and descriptor before WriteResultHandler reports the outcome. Each step reads the fields set
 * earlier, so an instance can only handle one print at a time.
 */
package com.obnevio.utils

import android.content.Context
import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.webkit.WebView
import com.android.dx.stock.ProxyBuilder
import java.io.File
import java.io.IOException
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method

class WebViewPdfPrinter {

    /**
     * Opened in printToPdf and kept open until finishPrint closes it and sets it to null.
     */
    private var outputFd: ParcelFileDescriptor? = null
    private lateinit var dexCacheFile: File
    private lateinit var ranges: Array<PageRange>
    private lateinit var printAdapter: PrintDocumentAdapter

    interface PrintCallback {
        fun onSuccess()
        fun onFailure()
    }

    /**
     * outputFile 是想要输出到的file
     */
    fun printToPdf(
            context: Context,
            webView: WebView?,
            outputFile: File,
            printCallback: PrintCallback
    ) {

        // A null view fails immediately, before any file is touched.
        if (webView == null) {
            printCallback.onFailure()
            return
        }
        try {
            dexCacheFile = context.getDir("dex", Context.MODE_PRIVATE)
            if (!dexCacheFile.exists()) {
                dexCacheFile.mkdir()
            }

            // Deleting first means the new PDF replaces an earlier file rather than writing over
            // its start.
            if (outputFile.exists()) {
                outputFile.delete()
            }
            outputFile.createNewFile()
            outputFd = ParcelFileDescriptor.open(
                    outputFile,
                    ParcelFileDescriptor.MODE_READ_WRITE
            )
            // A4 at 300 dpi in colour with no margins; the same object is passed as both old and
            // new attributes to onLayout.
            val attributes = PrintAttributes.Builder()
                    .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                    .setResolution(PrintAttributes.Resolution("id", "print", 300, 300))
                    .setColorMode(PrintAttributes.COLOR_MODE_COLOR)
                    .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
                    .build()
            ranges = arrayOf(PageRange.ALL_PAGES)

            printAdapter = webView.createPrintDocumentAdapter()
            printAdapter.onStart()

            val cancellationSignal = CancellationSignal()
            val handler = object : InvocationHandler {
                override fun invoke(proxy: Any?, method: Method, args: Array<out Any>?): Any? {
                    // Only onLayoutFinished leads on to writing; every other call on the proxy
                    // reports failure, and those starting with onLayout also release the adapter
                    // and descriptor.
                    if (method.name == "onLayoutFinished") {
                        writePdf(this@WebViewPdfPrinter, printCallback)
                    } else {
                        if (method.name.startsWith("onLayout")) {
                            finishPrint(this@WebViewPdfPrinter)
                        }
                        printCallback.onFailure()
                    }
                    return null
                }
            }

            val layoutResultCallbackProxy = ProxyBuilder
                    .forClass(PrintDocumentAdapter.LayoutResultCallback::class.java)
                    // dex 文件的缓存地址
                    .dexCache(dexCacheFile.absoluteFile)
                    .handler(handler)
                    .build()

            printAdapter.onLayout(
                    attributes, attributes, cancellationSignal, layoutResultCallbackProxy, Bundle()
            )
        } catch (e: IOException) {
            // IOException from creating the file, opening the descriptor or building the proxy
            // ends here as a failure.
            e.printStackTrace()
            printCallback.onFailure()
        }
    }

    companion object {
        /**
         * Ends the adapter's print session and closes the descriptor; a close error is only
         * logged, and the field is cleared either way.
         */
        private fun finishPrint(webViewPdfPrinter: WebViewPdfPrinter) {
            webViewPdfPrinter.printAdapter.onFinish()
            try {
                webViewPdfPrinter.outputFd?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            webViewPdfPrinter.outputFd = null
        }

        private fun writePdf(
                webViewPdfPrinter: WebViewPdfPrinter,
                printCallback: PrintCallback
        ) {

            val resultHandler: InvocationHandler = WriteResultHandler(printCallback)
            // Any onWrite callback first releases the adapter and descriptor, then passes the call
            // to WriteResultHandler to report success or failure.
            val handler = InvocationHandler { proxy, method, args ->
                if (method.name.startsWith("onWrite")) {
                    finishPrint(webViewPdfPrinter)
                }
                resultHandler.invoke(proxy, method, args)
            }
            val writeResultCallbackProxy = ProxyBuilder
                    .forClass(PrintDocumentAdapter.WriteResultCallback::class.java)
                    // dex 文件的缓存地址
                    .dexCache(webViewPdfPrinter.dexCacheFile.absoluteFile)
                    .handler(handler)
                    .build()

            // Writes every page into the descriptor opened in printToPdf.
            webViewPdfPrinter.printAdapter.onWrite(
                    webViewPdfPrinter.ranges,
                    webViewPdfPrinter.outputFd,
                    CancellationSignal(),
                    writeResultCallbackProxy
            )
        }
    }
}
