package com.obnevio.cmicsso;

import com.evernote.ui.landing.LandingActivityV7;

/**
 * The one-click (carrier number) login screen. The carrier's one-click login SDK is not served to this
 * build, so this screen is the landing screen as it is; the landing screen tells it apart only to skip
 * its privacy dialog (the one-click flow shows its own).
 */
public class QuickLoginActivity extends LandingActivityV7 {
}
