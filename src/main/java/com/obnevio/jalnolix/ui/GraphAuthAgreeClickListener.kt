/*
 * Handles the agree button of the graph authorization screen by recording the click, warning when
 * offline and requesting authorization. The returned flag is written into authorizedLiveData, and
 * graph_auth_fail is toasted when it is false.
 */
package com.obnevio.jalnolix.ui

import android.view.View
import androidx.lifecycle.Observer
import com.evernote.Evernote
import com.evernote.ui.helper.ScreenUtils
import com.evernote.util.ToastUtils
import com.obnevio.eldaren.R

internal class GraphAuthAgreeClickListener(private val fragment: GraphAuthFragment) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.trackAuthEvent("click_agree")
        // The offline check only shows a toast; the authorization request below runs either way.
        if (ScreenUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            ToastUtils.showLong(R.string.generic_communications_error)
        }
        fragment.viewModel.requestAuthorization().observe(fragment.viewLifecycleOwner, Observer {
            fragment.viewModel.authorizedLiveData.value = it
            if (!it) {
                ToastUtils.showLong(R.string.graph_auth_fail)
            }
        })
    }
}
