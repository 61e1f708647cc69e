/*
 * Login fields; isIncomplete is true when username or secret is null or empty, as on creation.
 */
package app.credentials

import android.text.TextUtils

class Credentials {
    var secret: String? = ""
    var username: String? = null
    var token: String? = null

    fun isIncomplete(): Boolean {
        return TextUtils.isEmpty(username) || TextUtils.isEmpty(secret)
    }
}
