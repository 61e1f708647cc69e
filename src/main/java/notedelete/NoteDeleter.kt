/*
 * Deletes one note from the current account's note cache by guid on the computation scheduler, so
 * deleteNote does not wait for the delete to finish; the Single emits the deleted row count or an
 * error.
 */
package notedelete

import com.evernote.util.ServiceLocator
import com.evernote.util.StringUtils
import io.reactivex.internal.functions.Functions
import logging.Logger2
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.SingleOnSubscribe
import app.rx.RxSchedulers

open class NoteDeleter {

    open fun deleteNote(guid: String) {
        RxJavaPlugins
            .onAssembly(io.reactivex.internal.operators.single.SingleCreate(SingleOnSubscribe<Int> {
                // An empty guid returns without signalling, so the Single neither succeeds nor
                // fails.
                if (StringUtils.isEmptyText(guid)) {
                    return@SingleOnSubscribe
                }

                val it_rv_info_info_uri =
                    com.evernote.publicinterface.ProviderContract.Notes.CONTENT_URI
                val where = "guid=?"
                val args: Array<String> = arrayOf(guid)
                val count = ServiceLocator.accountManager().getAccount().getNoteCache().delete(
                    it_rv_info_info_uri,
                    where, args
                )

                // Zero deleted rows counts as failure and is signalled as a bare Throwable.
                if (count > 0) {
                    it.onSuccess(count)
                } else {
                    it.onError(Throwable())
                }
                it.onSuccess(count)
            }))
            .subscribeOn(RxSchedulers.computationScheduler())
            .doOnError {
                // Errors are logged at level 3 with a null message and the throwable.
                Logger2.log(3, null, it, null)
            }
            .subscribe(
                {

                }, Functions.ON_ERROR_MISSING
            )
    }
}
