/*
 * Resolves the app theme name and applies the matching night mode from two preferences, dark theme
 * and follow system. Below Android Q only the dark theme preference counts; from Q on, follow
 * system, when set, wins and defers to the system's night mode. applyNightMode sets the AppCompat
 * default night mode and then sends an analytics event describing the chosen mode, which is
 * skipped until the privacy policy is agreed.
 */
@file:JvmName("DarkThemeKt")

package com.obnevio.utils

import android.app.UiModeManager
import android.content.Context
import android.os.Build
import androidx.appcompat.app.AppCompatDelegate
import com.evernote.Evernote
import com.evernote.Pref
import com.evernote.client.tracker.Tracker
import com.google.android.exoplayer2.util.UiUtils
import theme.NightModeUtils

/**
 * Example: on Q or later, with follow system on and the system in night mode, this yields dark
 * even if the dark theme preference is off.
 */
val currentTheme: String
    get() {
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
            themeName
        else if (Pref.USE_FOLLOW_SYSTEM.value()) {
            NightModeUtils.isSystemNightMode(Evernote.getEvernoteApplicationContext()).run { if (this) "dark" else "light" }
        } else themeName
    }
private val themeName: String
    get() {
        return if (Pref.USE_DARK_THEME.value()) "dark" else "light"
    }
val isDarkTheme: Boolean
    get() = "dark" == currentTheme

fun applyNightMode() {
  // runCatching swallows any failure, including one from reporting, so applying the theme never
  // throws to the caller.
  runCatching {
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
          applyNightModeFromPref()
      } else {
          val followSystemMode = Pref.USE_FOLLOW_SYSTEM.value()
          if (followSystemMode) {
              AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
          } else {
              applyNightModeFromPref()
          }
      }
      reportFollowSystemMode()
  }
}

private fun applyNightModeFromPref() {
    if (Pref.USE_DARK_THEME.value()) {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
    } else {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
    }
}

private fun reportManualMode() {
    val eventMap: MutableMap<String, String> = HashMap()
  if (Pref.USE_DARK_THEME.value()) {
        eventMap["ui_mode"] = "dark_manully_mode"
    } else {
        eventMap["ui_mode"] = "normal_manully_mode"
    }
    val modeManager = Evernote.getEvernoteApplicationContext().getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager
    // A null manager counts as not dark, since a null nightMode is not equal to MODE_NIGHT_YES.
    val isDarkMode = modeManager?.nightMode == UiModeManager.MODE_NIGHT_YES
    if (isDarkMode) {
        eventMap["android_system_ui_mode"] = "dark_system_mode"
    } else {
        eventMap["android_system_ui_mode"] = "normal_system_mode"
    }
    eventMap["android_system_version"] = "Android ${Build.VERSION.RELEASE}"
    Tracker.trackEvent("android_darkmode", "app_darkmode", "app_follow_system_off", null, eventMap)
}

private fun reportFollowSystemMode() {
    if (!UiUtils.isPrivacyPolicyAgreed()) {
        return
    }
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
        reportManualMode()
  } else {
    // With follow system on, only the system state is reported and the dark theme preference is
    // ignored.
    if (Pref.USE_FOLLOW_SYSTEM.value()) {
            val eventMap: MutableMap<String, String> = HashMap()
            val modeManager = Evernote.getEvernoteApplicationContext().getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager
            val isDarkMode = modeManager?.nightMode == UiModeManager.MODE_NIGHT_YES
            if (isDarkMode) {
                eventMap["ui_mode"] = "dark_system_mode"
            } else {
                eventMap["ui_mode"] = "normal_system_mode"
            }
            eventMap["android_system_version"] = "Android ${Build.VERSION.RELEASE}"
            Tracker.trackEvent("android_darkmode", "app_darkmode", "app_follow_system_on", null, eventMap)
    } else {
            reportManualMode()
    }
  }
}
