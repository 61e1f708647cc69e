/*
 * Status-bar helpers draw an activity's content behind transparent system bars and switch the
 * status-bar icons between light and dark. The light and dark setters first try two
 * vendor-specific reflection paths, each of which swallows every exception so other devices simply
 * skip it, then assign systemUiVisibility outright, replacing any flags set earlier, including
 * those from setTransparentStatusBar.
 */
package com.obnevio.eldaren.util

import android.annotation.TargetApi
import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.annotation.NonNull

object StatusBarUtils {

fun setTransparentStatusBar(activity: Activity) {
    val window: Window = activity.window
    // We want to change status bar color, so we clear this flag first, otherwise it's not effective.
    window.clearFlags(
        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
    )
    val decorView = window.decorView
    // These layout flags let content extend under both bars while the bars stay visible.
    decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
    window.statusBarColor = Color.TRANSPARENT
    window.navigationBarColor = Color.TRANSPARENT
}

/**
 * 亮色状态栏(白色图标、文字)
 */
@TargetApi(Build.VERSION_CODES.M)
fun setLightStatusBar(activity: Activity) {
    setMiuiStatusBarDarkMode(activity, false)
    setMeizuStatusBarDarkIcon(activity, false)
    val window: Window = activity.window
    val decorView = window.decorView
    // Only LAYOUT_FULLSCREEN is kept, so the light-status-bar flag and the other layout flags are
    // cleared.
    decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
}

/**
 * 暗色状态栏(黑色图标、文字)
 */
@TargetApi(Build.VERSION_CODES.M)
fun setDarkStatusBar(activity: Activity) {
    setMiuiStatusBarDarkMode(activity, true)
    setMeizuStatusBarDarkIcon(activity, true)
    val window: Window = activity.window
    val decorView = window.decorView
    decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
}

/**
 * 设置miui（小米）的状态栏字体颜色
 */
private fun setMiuiStatusBarDarkMode(@NonNull activity: Activity, darkmode: Boolean) {
    val clazz: Class<out Window?> = activity.window.javaClass
    try {
        val layoutParams = Class.forName("android.view.MiuiWindowManager\$LayoutParams")
        val field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE")
        val darkModeFlag = field.getInt(layoutParams)
        val extraFlagField = clazz.getMethod(
            "setExtraFlags", Int::class.javaPrimitiveType,
            Int::class.javaPrimitiveType
        )
        // setExtraFlags takes a value and a mask, so passing 0 with the flag as mask clears only
        // that bit.
        extraFlagField.invoke(
            activity.window, if (darkmode) darkModeFlag else 0,
            darkModeFlag
        )
    } catch (e: Exception) {
    }
}

/**
 * 设置魅族手机的状态栏字体颜色
 */
private fun setMeizuStatusBarDarkIcon(@NonNull activity: Activity, dark: Boolean) {
    try {
        val lp = activity.window.attributes
        val darkFlag = WindowManager.LayoutParams::class.java
            .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON")
        val meizuFlags = WindowManager.LayoutParams::class.java
            .getDeclaredField("meizuFlags")
        darkFlag.isAccessible = true
        meizuFlags.isAccessible = true
        val bit = darkFlag.getInt(null)
        var value = meizuFlags.getInt(lp)
        // The bit is set or cleared without touching the others: with value 0b100 and bit 0b001,
        // dark gives 0b101 and light gives 0b100.
        value = if (dark) {
            value or bit
        } else {
            value and bit.inv()
        }
        meizuFlags.setInt(lp, value)
        // The changed params are assigned back to the window so the new flag takes effect.
        activity.window.attributes = lp
    } catch (e: Exception) {
    }
}
}
