package com.obnevio.ssologin

import android.content.Intent
import android.graphics.Bitmap

/**
 * Hands the calling app's icon to YxSsoLoginActivity across processes; [intent] is the sign-on
 * request the icon goes with.
 */
class AppIconBinder(val intent: Intent, private val icon: Bitmap) : ITransportBitmap.Stub() {
    override fun getBitmap(): Bitmap = icon
}
