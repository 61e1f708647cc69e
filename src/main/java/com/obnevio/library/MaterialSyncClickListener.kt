/*
 * Reacts to a tap on a material row's sync status by branching on syncState. A size-limit failure
 * shows a file-size banner, a quota failure shows a paywall, a network failure is reset and
 * retried, and any other state goes to onDownloadProgress. The network branches write the new
 * state through MaterialRepository and continue on the main thread only after that update emits.
 */
package com.obnevio.library

import android.view.View
import com.evernote.ui.widget.EvernoteBanner
import com.obnevio.library.bean.Material
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions
import material.cache.MaterialRepository
import sync.SyncState

internal class MaterialSyncClickListener(
    private val adapter: MyLibraryFragment.MaterialListAdapter,
    private val material: Material,
    private val position: Int
) : View.OnClickListener {

    override fun onClick(view: View?) {
        when {
            // Conditions are checked from top to bottom, and the first matching state wins.
            material.syncState == SyncState.FAILED_SINGLE_LIMIT.id -> {
                adapter.fragment.trackFileSizePaywallShow()
                EvernoteBanner.showFileSizeLimitBanner(
                    adapter.fragment.mActivity,
                    adapter.fragment,
                    adapter.fragment.bannerContainer,
                    object : EvernoteBanner.DismissListener {
                        // The paywall click is tracked only when the banner reports a dismiss.
                        override fun onDismiss() {
                            adapter.fragment.trackFileSizePaywallClick()
                        }
                    }
                )
            }
            material.syncState == SyncState.FAILED_QUOTA.id -> adapter.fragment.showPaywallBanner()
            material.syncState == SyncState.FAILED_NET.id -> {
                if (material.hasLocalFile) {
                    // The in-memory material changes before the write, so it holds UN_SYNC even if
                    // the update fails. Update errors go to RxJava's global error handler.
                    material.syncState = SyncState.UN_SYNC.id
                    MaterialRepository.updateMaterial(material)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(Consumer<Int> {
                            adapter.fragment.finishRecording()
                            adapter.fragment.downloadMaterial(material)
                        }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer())
                } else {
                    // With no local file, the state is set to SUCCESS, and after the write the row
                    // position is passed to onDownloadProgress.
                    material.syncState = SyncState.SUCCESS.id
                    MaterialRepository.updateMaterial(material)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(Consumer<Int> {
                            adapter.fragment.onDownloadProgress(material, position)
                        }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer())
                }
            }
            else -> {
                adapter.fragment.onDownloadProgress(material, position)
            }
        }
    }
}
