/*
 * Pairs an account with a preferences helper, keeping both as private constructor properties and
 * exposing nothing else.
 */
package com.evernote.util

import com.evernote.client.AbstractAccount
import com.evernote.preferences.PreferencesHelper

class AccountPreferences(private val account: AbstractAccount, private val prefs: PreferencesHelper)
