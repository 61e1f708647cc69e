/*
 * On a long press, calls onLongClick on d_2's field x, if it is set, passing the result of l().
 */
package uk.co.senab.photoview;

import android.view.GestureDetector;
import android.view.MotionEvent;

class c_2 extends GestureDetector.SimpleOnGestureListener {

	c_2(d_2 p) {
		this.a = p;
	}

	@Override
	public void onLongPress(MotionEvent ev) {
		if (a.x != null)
			a.x.onLongClick(a.l());
	}

	final d_2 a;

}
