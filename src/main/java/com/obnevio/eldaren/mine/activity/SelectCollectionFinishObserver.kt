/*
 * LiveData observer that closes the collection picker on every emission, whatever the value.
 */
package com.obnevio.eldaren.mine.activity

import androidx.lifecycle.Observer

class SelectCollectionFinishObserver(
    private val selectActivity: SelectMyCollectionActivity
) : Observer<Any?> {

    override fun onChanged(t: Any?) {
        selectActivity.finish()
    }

}
