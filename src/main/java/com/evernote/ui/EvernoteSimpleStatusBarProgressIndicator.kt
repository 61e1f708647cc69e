/*
 * Value pairing an account with status text and a syncing flag, compared by all three fields.
 */
package com.evernote.ui

import com.evernote.client.AbstractAccount

data class EvernoteSimpleStatusBarProgressIndicator(val account: AbstractAccount,
                                                    val text: String,
                                                    val syncing: Boolean)
