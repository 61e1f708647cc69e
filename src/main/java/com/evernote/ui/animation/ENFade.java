package com.evernote.ui.animation;

import android.annotation.TargetApi;
import android.transition.Fade;

/**
 * The platform fade transition, in the given mode (Fade.IN, Fade.OUT or both).
 */
@TargetApi(21)
public class ENFade extends Fade {
    public ENFade(int fadingMode) {
        super(fadingMode);
    }
}
