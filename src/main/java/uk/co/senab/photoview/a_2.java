package uk.co.senab.photoview;

import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

public class a_2 implements GestureDetector.OnDoubleTapListener {

	public a_2(PhotoViewAttacher attacher) {
		a = attacher;
	}

	@Override
	public boolean onDoubleTap(MotionEvent ev) {
		if (a == null)
			return false;
		try {
			final float scale = a.getScale();
			final float x = ev.getX();
			final float y = ev.getY();

			// Steps up through three levels: below the medium scale goes to medium, from medium up to the maximum goes to
			// the maximum, otherwise back to the minimum.
			if (scale < a.getMediumScale())
				a.setScale(a.getMediumScale(), x, y,true);
			else if (scale >= a.getMediumScale() && scale < a.getMaximumScale())
				a.setScale(a.getMaximumScale(), x, y, true);
			else
				a.setScale(a.getMinimumScale(), x, y,true);

		} catch (ArrayIndexOutOfBoundsException e) {
			// swallowed; the double tap still counts as handled
		}

		return true;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent ev) {
		if (a == null)
			return false;

		ImageView imageView = a.getImageView();
		if (a.getOnPhotoTapListener() != null) {
			RectF displayRect = a.getDisplayRect();
			if (null != displayRect) {
				final float x = ev.getX(), y = ev.getY();

				// Check to see if the user tapped on the photo
				if (displayRect.contains(x, y)) {
					// Position as a fraction of the shown rectangle: left 100, width 200, x 150
					// gives 0.25.
					float xResult = (x - displayRect.left) / displayRect.width();
					float yResult = (y - displayRect.top) / displayRect.height();
					a.getOnPhotoTapListener().onPhotoTap(imageView, xResult, yResult);
					return true;
				}
			}
		}
		// Reached on a miss, with no rectangle or no photo tap listener; the tap is not consumed.
		if (a.getOnViewTapListener() != null)
			a.getOnViewTapListener().onViewTap(imageView, ev.getX(), ev.getY());
		return false;
	}

	private PhotoViewAttacher a;
}
