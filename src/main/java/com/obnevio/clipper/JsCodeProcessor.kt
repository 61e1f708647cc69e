package com.obnevio.clipper

internal object JsCodeProcessor : Function1<String, String> {
    /**
     * Hands the script to PassThroughScript and returns it unchanged, so it can sit in a transform
     * chain.
     */
    override fun invoke(jsCode: String): String {
        WebViewClipper.PassThroughScript(jsCode)
        return jsCode
    }
}
