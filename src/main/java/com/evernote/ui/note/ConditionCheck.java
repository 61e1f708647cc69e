/*
 * Single-method check, usable as a lambda returning a yes/no condition.
 */
package com.evernote.ui.note;

public interface ConditionCheck {
    boolean check();
}
