/*
 * Sets the bottom margin of a landing view, using a larger margin on tall screens.
 */
package com.evernote.ui.landing;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.evernote.ui.helper.ScreenUtils;

public class LandingLayoutHelper {

    public static void applyResponsiveMargins(View stage, LinearLayout.LayoutParams params, Resources resources) {
        final int defaultVPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                16, resources.getDisplayMetrics());
        int bottomPadding = defaultVPadding; // Pixels
        // Screen height divided by density: 2400 / 3.0 = 800 is above 640, so the margin grows
        // from 16 to 40 dp, while 1920 / 3.0 = 640 keeps 16 dp.
        float screenRatio = ScreenUtils.getScreenHeight() / ScreenUtils.getDensity();
        if (screenRatio > 640.0f) {
            bottomPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    40, resources.getDisplayMetrics());
        }
        // Only the bottom margin is set, and the other three sides are reset to zero.
        params.setMargins(0, 0, 0, bottomPadding);
        stage.setLayoutParams(params);
    }

}
