package uk.co.senab.photoview;

import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

public class a_2 implements GestureDetector.OnDoubleTapListener {

	public a_2(d_2 attacher) {
		a = attacher;
	}

	@Override
	public boolean onDoubleTap(MotionEvent ev) {
		if (a == null)
			return false;
		try {
			final float scale = a.t();
			final float x = ev.getX();
			final float y = ev.getY();

			// Steps up through three levels: below p() goes to p(), from p() up to o() goes to
			// o(), otherwise back to q().
			if (scale < a.p())
				a.N(a.p(), x, y,true);
			else if (scale >= a.p() && scale < a.o())
				a.N(a.o(), x, y, true);
			else
				a.N(a.q(), x, y,true);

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

		ImageView imageView = a.l();
		if (a.r() != null) {
			RectF displayRect = a.i();
			if (null != displayRect) {
				final float x = ev.getX(), y = ev.getY();

				// Check to see if the user tapped on the photo
				if (displayRect.contains(x, y)) {
					// Position as a fraction of the shown rectangle: left 100, width 200, x 150
					// gives 0.25.
					float xResult = (x - displayRect.left) / displayRect.width();
					float yResult = (y - displayRect.top) / displayRect.height();
					a.r().a(imageView, xResult, yResult);
					return true;
				}
			}
		}
		// Reached on a miss, with no rectangle or no r(); the tap is not consumed.
		if (a.s() != null)
			a.s().k(imageView, ev.getX(), ev.getY());
		return false;
	}

	private d_2 a;
}
