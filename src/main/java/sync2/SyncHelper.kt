/*
 * Serves separate roles: it maps service Status values to exceptions, interpolates numbers for
 * animators, and requests sync runs.
 */
package sync2

import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.common.api.internal.StatusExceptionMapper
import android.animation.TypeEvaluator

class SyncHelper : StatusExceptionMapper, TypeEvaluator<Number> {

    override fun getException(status: Status): Exception {
        // A status that has a resolution becomes ResolvableApiException, so the caller can start
        // that resolution; otherwise it becomes a plain ApiException.
        return if (status.hasResolution()) {
            ResolvableApiException(status)
        } else {
            ApiException(status)
        }
    }

    fun startSync(syncStartContext: String) {
        com.evernote.client.SyncService.requestSync(com.evernote.client.SyncService.SyncOptions(), syncStartContext)
    }

    override fun evaluate(fraction: Float, startValue: Number?, endValue: Number?): Number {
        // The result is computed in Float as start + fraction × (end − start); for example, 0.25
        // between 10 and 30 gives 15, and a null bound throws.
        return startValue!!.toFloat() + fraction * (endValue!!.toFloat() - startValue.toFloat())
    }

}
