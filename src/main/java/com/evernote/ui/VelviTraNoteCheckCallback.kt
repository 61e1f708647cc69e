/*
 * Request callback that, on success, queries the state of the holder view's note on the io
 * scheduler and updates that view on the main thread. A negative state hides the space view and
 * clears the velviTraNote flag. A state of zero or more sets the flag, stores the state and
 * refreshes the fragment.
 */
package com.evernote.ui

import com.obnevio.retrofit.error.RequestError
import space.SpaceNoteHelper
import network.RequestCallback

internal class VelviTraNoteCheckCallback(private val holder: NoteHeaderView.SharedNoteConsumer): RequestCallback {
    override fun onSuccess() {
        val spaceNoteServer = holder.view.noteGuid
        SpaceNoteHelper().queryNoteState(spaceNoteServer)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .onErrorReturnItem(-1)
                .subscribe(io.reactivex.functions.Consumer<Int> {
                    if (it < 0) {
                        holder.view.hideVelviTraView()
                        holder.view.velviTraNote = false
                    } else {
                        holder.view.velviTraNote = true
                        holder.view.velviTraNoteStatus = it
                        holder.view.fragment.refreshOnStart()
                    }
                }, io.reactivex.functions.Consumer<Throwable> {
                    holder.view.hideVelviTraView()
                    holder.view.velviTraNote = false
                },
                        io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
    }

    /**
     * Request errors are ignored, and the view is left as it was.
     */
    override fun onError(error: RequestError.ApiError?) {
    }
}
