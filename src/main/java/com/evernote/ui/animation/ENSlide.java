package com.evernote.ui.animation;

import android.annotation.TargetApi;
import android.transition.Slide;

/**
 * The platform slide transition, from and to the given edge (a Gravity value such as TOP).
 */
@TargetApi(21)
public class ENSlide extends Slide {
    public ENSlide(int slideEdge) {
        super(slideEdge);
    }
}
