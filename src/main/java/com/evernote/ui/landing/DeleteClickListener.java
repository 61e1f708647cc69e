package com.evernote.ui.landing;

/**
 * Marker for auth fragments that the landing screens may dismiss (delete) from their stack; it
 * declares no members of its own.
 */
public interface DeleteClickListener {
}
