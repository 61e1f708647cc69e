/*
 * Callback with no arguments, called when an operation is done.
 */
package com.evernote.ui.landing;

interface VoidCallback {
    void onDone();
}
