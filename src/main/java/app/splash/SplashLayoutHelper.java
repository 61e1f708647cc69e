/*
 * Crops a splash bitmap when it is very wide and sets the ImageView's ConstraintLayout aspect
 * ratio to match. Wide images are centre-cropped to screen width. The ratio is then taken from the
 * screen on extra-large devices, or from the bitmap in portrait. In landscape on other devices the
 * ratio is left as it was.
 */
package app.splash;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.evernote.Evernote;
import com.evernote.ui.helper.ScreenUtils;
import com.evernote.util.TabletUtils;

import logging.TaggedLogger;

public final class SplashLayoutHelper {

    protected static final TaggedLogger LOG = TaggedLogger.forClass(SplashLayoutHelper.class);

    private SplashLayoutHelper() {
    }

    /**
     * 按图片的宽高裁剪图片并调整view的宽高比
     *
     * @param childView view
     * @param bitmap    原始图片
     */
    public static Bitmap fitBitmapToView(ImageView childView, Bitmap bitmap) {

        LOG.debugWithThrowable(new StringBuilder("originalBitmap width = ")
                .append(bitmap.getWidth()).append(", height = ").append(bitmap.getHeight()).toString(), null);

        Bitmap resultBmp = null;

        // 宽高比 >= 2 时居中裁剪：图片比屏幕宽时只保留中间屏幕宽度的部分
        if (bitmap.getWidth() / bitmap.getHeight() < 1) {
            // Images narrower than they are tall are kept as they are.
            resultBmp = bitmap;
        }
        if (bitmap.getWidth() / bitmap.getHeight() >= 2) {
            int subWidth = 0;
            int bitmapWidth = bitmap.getWidth();
            int screenWidth = ScreenUtils.getScreenWidth();
            if (bitmapWidth > screenWidth) {
                // Equal margins are trimmed from each side. A 2160-wide bitmap on a 1080 screen
                // gives subWidth 540 and keeps 1080 columns starting at 540. A bitmap no wider
                // than the screen keeps its full width.
                subWidth = (bitmapWidth - screenWidth) / 2;
            }
            resultBmp = Bitmap.createBitmap(bitmap,
                    subWidth,
                    0,
                    bitmapWidth - subWidth * 2,
                    bitmap.getHeight());
        }
        // For int ratios from 1 up to but not including 2, no crop is made and the original bitmap
        // is returned.
        if (resultBmp != null) {
            bitmap = resultBmp;
        }

        LOG.debugWithThrowable(new StringBuilder("resultBmp width = ")
                .append(bitmap.getWidth()).append(", height = ").append(bitmap.getHeight()).toString(), null);

        ConstraintLayout.LayoutParams param = (ConstraintLayout.LayoutParams) childView.getLayoutParams();
        // Without existing params, new ones sized 0x0 are pinned to the parent's left, right and
        // top, so the dimension ratio set below determines the view size.
        if (param == null) {
            param = new ConstraintLayout.LayoutParams(0, 0);
            param.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
            param.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
            param.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        }
        if (TabletUtils.isXLarge()) {
            // Extra-large screens use the screen ratio widened by 1.2; a 1600x2560 screen gives
            // 1920 / 2560 = 0.75.
            param.dimensionRatio = String.valueOf(ScreenUtils.getScreenWidth() * 1.2f / ScreenUtils.getScreenHeight());
        } else if (Evernote.getAppContext().getResources().getConfiguration()
                .orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait phones use the cropped bitmap's own width over height.
            param.dimensionRatio = String.valueOf(bitmap.getWidth() * 1f / bitmap.getHeight());
        }
        LOG.debugWithThrowable(new StringBuilder("dimensionRatio = ").append(param.dimensionRatio).toString(), null);
        childView.setLayoutParams(param);

        return bitmap;
    }
}
