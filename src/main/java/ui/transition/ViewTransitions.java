/*
 * Helpers that copy a view into a bitmap-backed ImageView, animate a view onto another view's
 * bounds, and undo that animation.
 */
package ui.transition;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;

import logging.TaggedLogger;

public class ViewTransitions {
    static {
        TaggedLogger.forClass(ViewTransitions.class);
    }

    /**
     * Copies the drawing cache before the cache is switched off, so the image does not depend on
     * that cache. A null cache yields an ImageView with no bitmap, sized like the view.
     */
    public static ImageView snapshotView(View view) {
        view.setDrawingCacheEnabled(true);
        Bitmap drawingCache = view.getDrawingCache();
        Bitmap createBitmap = drawingCache != null ? Bitmap.createBitmap(drawingCache) : null;
        view.setDrawingCacheEnabled(false);
        ImageView imageView = new ImageView(view.getContext());
        imageView.setImageBitmap(createBitmap);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(view.getWidth(), view.getHeight()));
        return imageView;
    }

    /**
     * Pivots at the top-left so scaling keeps that corner where the translation puts it. Example:
     * a 100x50 view at (0,0) moving onto a 200x100 view at (10,20) translates by (10,20) and
     * scales by 2.
     */
    public static ViewPropertyAnimator animateToBounds(View view, View view2) {
        view.setPivotX(0.0f);
        view.setPivotY(0.0f);
        return view.animate().translationX((float) (view2.getLeft() - view.getLeft())).translationY((float) (view2.getTop() - view.getTop())).scaleX(((float) view2.getWidth()) / ((float) view.getWidth())).scaleY(((float) view2.getHeight()) / ((float) view.getHeight()));
    }

    /**
     * Restores default scale, alpha and translation, and moves the pivot back to the centre.
     */
    public static void resetView(View view) {
        view.setScaleX(1.0f);
        view.setScaleY(1.0f);
        view.setAlpha(1.0f);
        view.setTranslationX(0.0f);
        view.setTranslationY(0.0f);
        view.setPivotX(((float) view.getWidth()) / 2.0f);
        view.setPivotY(((float) view.getHeight()) / 2.0f);
    }
}
