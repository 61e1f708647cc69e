package com.evernote.ui.datetimepicker.materialcalendarview;

import android.animation.AnimatorListenerAdapter;

/**
 * Animator listener that does nothing on any event; subclasses override the events they need.
 */
class DefaultAnimatorListener extends AnimatorListenerAdapter {
}
