/*
 * Converts note attachments into materials off the main thread and reports the outcome on the main
 * thread. convert builds an Observable from AttachmentMaterialSubscriber, subscribes it on the io
 * scheduler and hands the emitted list to MaterialSaveConsumer, or an error to
 * MaterialErrorConsumer, both wrapping the given callback. The object keeps one subscription slot
 * and one callback slot, and cancel clears both.
 */
package com.evernote.ui.note

import com.evernote.client.AbstractAccount
import com.evernote.note.composer.Attachment
import io.reactivex.disposables.Disposable
import io.reactivex.internal.operators.observable.ObservableCreate
import logging.Logger2 as Logger

/**
 *@describe: edam资源转换素材工具类
 */

object AttachmentMaterialConverter {

    private var disposable: Disposable? = null

    private var callback: MaterialCallback? = null

    fun convert(mAttachments: ArrayList<Attachment>, account: AbstractAccount, callback: MaterialCallback) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "NoteTools_" + "uriAndMimes.size = " + mAttachments.size)
        }
        val maxFileSize = account.info().accountIdLong
        this.callback = callback
        disposable = io.reactivex.plugins.RxJavaPlugins.onAssembly(
            ObservableCreate(AttachmentMaterialSubscriber(mAttachments, account, maxFileSize))
        )
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe( // 成功回调
                MaterialSaveConsumer(callback),
                // 错误时回调
                MaterialErrorConsumer(callback),
                io.reactivex.internal.functions.Functions.EMPTY_ACTION,
                io.reactivex.internal.functions.Functions.emptyConsumer()
            )
    }

    fun cancel() {
        // Disposing stops delivery to the two consumers, but saves that MaterialSaveConsumer has
        // already started run on their own subscriptions.
        disposable?.dispose()
        disposable = null
        callback = null
    }

}
