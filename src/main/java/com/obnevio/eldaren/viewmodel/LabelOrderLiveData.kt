/*
 * Builds a Boolean LiveData seeded from the saved label-order preference.
 */
package com.obnevio.eldaren.viewmodel

import androidx.lifecycle.MutableLiveData
import com.evernote.Evernote
import com.obnevio.utils.PreferenceUtils

internal object LabelOrderLiveData : () -> MutableLiveData<Boolean> {
  override fun invoke(): MutableLiveData<Boolean> {
    // The preference is read once per call, and a missing value yields true.
    return MutableLiveData<Boolean>(
        PreferenceUtils.getBoolean(
            Evernote.getAppContext(),
            "LABEL_ORDER_TYPE_KEY",
            true
        )
    )
  }
}
