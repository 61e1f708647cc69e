/*
 * Static getters that look up Android system services from a Context and cast them to their
 * manager types. getSystemService returns null for a service that is not available, and these
 * methods pass that null on. getInputMethodBridge wraps the input method manager in a new
 * KeyboardUtils.InputMethodBridge on every call, so shows and hides made through it update the
 * shared keyboard state tracker.
 */
package com.evernote.util;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

/**
 * Utility methods for retrieving system services.
 */
public final class SystemServices {

  public static AudioManager getAudioManager(Context context) {
    return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
  }

  public static ClipboardManager getClipboardManager(Context context) {
    return (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
  }

  public static ConnectivityManager getConnectivityManager(Context context) {
    // Only this getter goes through the application context, whatever context is passed in.
    return (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
  }

  public static KeyboardUtils.InputMethodBridge getInputMethodBridge(Context context) {
    return new KeyboardUtils.InputMethodBridge(
        (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE));
  }

  /**
   * Returns the bare manager, so calls made on it bypass the bridge and leave the keyboard state
   * tracker unchanged.
   */
  public static InputMethodManager getInputMethodManager(Context context) {
    return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
  }

  public static LayoutInflater getLayoutInflater(Context context) {
    return (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  public static LocationManager getLocationManager(Context context) {
    return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
  }

  public static NotificationManager getNotificationManager(Context context) {
    return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
  }

  public static WindowManager getWindowManager(Context context) {
    return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
  }

  /**
   * TargetApi only silences lint for API 21; it adds no runtime version check.
   */
  @TargetApi(21)
  public static AppWidgetManager getAppWidgetManager(Context context) {
    return (AppWidgetManager) context.getSystemService(Context.APPWIDGET_SERVICE);
  }
}
