package com.obnevio.eldaren.activity

import androidx.lifecycle.Observer
import com.evernote.android.room.entity.Solvira

class SolviraObserver<T>(val activity: BaseSolviraDetailActivity) :
        Observer<T> {

    override fun onChanged(t: T) {
        // The value is cast to Solvira, so any other type throws here before the UI-thread hop.
        activity.runOnUiThread(SolviraLoadRunnable(this, t as Solvira))
    }

}
