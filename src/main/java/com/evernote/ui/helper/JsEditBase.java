package com.evernote.ui.helper;

/**
 * Base of the objects a WebView hands to page JavaScript (addJavascriptInterface): the subclasses'
 * @JavascriptInterface methods are what the page can call.
 */
public abstract class JsEditBase {
}
