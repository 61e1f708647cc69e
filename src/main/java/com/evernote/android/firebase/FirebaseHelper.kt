package com.evernote.android.firebase

import android.content.Context
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

/**
 * Tells whether Google Play services can be used on this device.
 */
class FirebaseHelper(private val context: Context) {

    /** [supported] is true when Play services are installed, enabled and up to date. */
    class PlayServicesState(val supported: Boolean)

    fun getPlayServicesState(): PlayServicesState =
        PlayServicesState(GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS)
}
