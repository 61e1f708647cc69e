/*
 * Fun interface, so a lambda can serve as this URL-ready callback.
 */
package app.editor

fun interface UrlCallback {
    fun onUrlReady(url: String)
}
