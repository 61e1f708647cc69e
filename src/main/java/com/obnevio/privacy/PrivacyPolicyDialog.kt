package com.obnevio.privacy

import android.content.Context

/** The privacy dialog as the landing screen shows it: the answer goes to a [PrivacyPolicyListener]. */
class PrivacyPolicyDialog(context: Context?, listener: PrivacyPolicyListener) : PrivacyDialog(context, object : PrivacyCallback {
    override fun onAgreed() = listener.onAccepted()

    override fun onDisagreed() = listener.onRejected()
})
