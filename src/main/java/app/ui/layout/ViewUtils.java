/*
 * Helpers to read a view's bounds in screen coordinates and to detach a global layout listener.
 */
package app.ui.layout;

import android.graphics.RectF;
import android.view.View;
import android.view.ViewTreeObserver;

public final class ViewUtils {

  public static RectF getViewRect(final View view) {
    final int[] point = new int[2];
    view.getLocationOnScreen(point);
    // The size comes from the measured dimensions, so before the first measure pass the rect is
    // empty at the view's origin.
    return new RectF(
      point[0],
      point[1],
      point[0] + view.getMeasuredWidth(),
      point[1] + view.getMeasuredHeight());
  }

  public static void removeLayoutListener(final View view, final ViewTreeObserver.OnGlobalLayoutListener listener) {
      view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
  }
}
