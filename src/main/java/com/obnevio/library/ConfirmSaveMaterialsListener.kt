/*
 * Runs when the user confirms the dialog for a set of materials. Each material gets new active and
 * dirty flags from ActionCodes and a fresh update time. All materials are written back through the
 * repository together, the fragment drops them from its list, and the action mode can optionally
 * be closed.
 */
package com.obnevio.library

import android.content.DialogInterface
import codes.ActionCodes
import com.obnevio.library.bean.Material
import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions
import io.reactivex.Observable
import material.cache.MaterialRepository
import app.rx.RxSchedulers
import app.util.ConvertUtils

internal class ConfirmSaveMaterialsListener(private val fragment: MyLibraryFragment, private val materials: List<Material>, private val finishActionMode: Boolean) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        val observables: MutableList<Observable<*>> = ArrayList()
        for (material in materials) {
            material.active = ConvertUtils.toBoolean(ActionCodes.getCode(1))
            material.dirty = ConvertUtils.toBoolean(ActionCodes.getCode(2))
            material.updateTime = System.currentTimeMillis()
            observables.add(MaterialRepository.updateMaterial(material))
        }
        // merge runs up to materials.size updates at once, so all writes run in parallel, and
        // finishRecording is called on the computation scheduler for each emitted update. merge
        // needs a positive limit, so the list must not be empty.
        Observable.merge(observables, materials.size)
                .subscribeOn(RxSchedulers.computationScheduler())
                .observeOn(RxSchedulers.computationScheduler())
                .subscribe(Consumer { arg -> fragment.finishRecording() },
                        Functions.ON_ERROR_MISSING,
                        Functions.EMPTY_ACTION,
                        Functions.emptyConsumer())
        // The fragment removes the materials at once, without waiting for the writes.
        fragment.deleteMaterials(materials)
        if (finishActionMode) {
            fragment.mActivity.dismissActionMode()
        }
    }

}
