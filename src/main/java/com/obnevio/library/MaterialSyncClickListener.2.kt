package com.obnevio.library

import android.view.View
import com.evernote.ui.widget.EvernoteBanner
import com.obnevio.library.bean.Material
import material.cache.MaterialRepository
import sync.SyncState

private class MaterialSyncClickListener(
        private val adapter: MyLibraryFragment.MaterialListAdapter,
        private val material: Material,
        private val position: Int
) :
        View.OnClickListener {
    override fun onClick(v: View?) {
        val syncState = material.syncState
        // A single-file size failure shows a banner, tracked both when shown and when dismissed.
        if (syncState == SyncState.FAILED_SINGLE_LIMIT.id) {
            adapter.fragment.trackFileSizeShow()
            EvernoteBanner.showBanner(adapter.fragment.mActivity, adapter.fragment, adapter.fragment.frameLayout, object :
                    EvernoteBanner.OnDismissListener {
                override fun onDismiss() {
                    adapter.fragment.trackFileSizeClick()
                }
            })
        } else if (syncState == SyncState.FAILED_QUOTA.id) {
            adapter.fragment.showPaywallBanner()
        } else if (syncState == SyncState.FAILED_NET.id) {
            if (material.hasLocalFile) {
                // The state is set on the object before it is persisted, so the stored copy
                // matches it.
                material.syncState = SyncState.UN_SYNC.id
                MaterialRepository.updateMaterial(material)
                        .h0(xo.a_2.b())
                        .x0(zo.f_2<Int> {
                            // This continues only from the callback attached to the update, not
                            // immediately.
                            adapter.fragment.finishRecording()
                            adapter.fragment.downloadMaterial(material)
                        }, bp.a_2.e, bp.a_2.c, bp.a_2.e())
            } else {
                material.syncState = SyncState.SUCCESS.id
                MaterialRepository.updateMaterial(material)
                        .h0(xo.a_2.b())
                        .x0(zo.f_2<Int> {
                            adapter.fragment.onDownloadProgress(material, position)
                        }, bp.a_2.e, bp.a_2.c, bp.a_2.e())
            }
        } else {
            adapter.fragment.onDownloadProgress(material, position)
        }
    }
}
