/*
 * Receives purchased items from an Rx stream. When one has the same materialCode as the font
 * awaiting payment in fragment.materialVip, it marks that font purchased, redraws the list and
 * clears the pending font. An empty list returns at once, and any thrown error is logged instead
 * of propagated.
 */
package com.obnevio.supernote.views

import com.obnevio.material.vip.common.bean.CloudFont
import com.obnevio.material.vip.common.bean.MaterialVip
import logging.Logger2

internal class PurchaseStatusConsumer<T>(private val fragment: CloudFontClassifyFragment) : io.reactivex.functions.Consumer<List<T>> {
    override fun accept(datas: List<T>) {
        if (datas.isEmpty()) return
        try {
            for (d in datas as List<MaterialVip<CloudFont>>) {
                val current = fragment.materialVip
                if (current != null && current.materialCode == d.materialCode) {
                    current.hasPurchase = true
                    fragment.adapter?.notifyDataSetChanged()
                    fragment.materialVip = null
                }
            }
        } catch (e: Throwable) {
            if (Logger2.isLoggable(6, null)) {
                Logger2.log(6, null, null, "CloudFontClassifyFragment_update purchaseStatus fail msg:" + e.message)
            }
        }
    }
}
