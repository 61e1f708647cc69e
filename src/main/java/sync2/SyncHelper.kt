package sync2

import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.common.api.Status
import sync2.h_2
import rg.i_2

/**
 * Maps a Status to an exception and interpolates numeric values.
 */
class SyncHelper : h_2, i_2<Number> {

    /**
     * A status with a resolution becomes ResolvableApiException, so callers can start the
     * resolution.
     */
    override fun a(status: Status): Exception {
        return if (status.hasResolution()) {
            ResolvableApiException(status)
        } else {
            ApiException(status)
        }
    }

    fun startSync(syncStartContext: String) {
        com.evernote.client.SyncService.requestSync(com.evernote.client.SyncService.SyncOptions(), syncStartContext)
    }

    /**
     * Linear interpolation, e.g. fraction 0.25 from 10 to 20 gives 12.5. Null start or end throws.
     */
    override fun evaluate(fraction: Float, startValue: Number?, endValue: Number?): Number {
        return startValue!!.toFloat() + fraction * (endValue!!.toFloat() - startValue.toFloat())
    }

}
