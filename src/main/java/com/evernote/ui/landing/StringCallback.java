/*
 * Callback that receives a piece of text once it is ready.
 */
package com.evernote.ui.landing;

public interface StringCallback {
    void onTextReady(String text);
}
