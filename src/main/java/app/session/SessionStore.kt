package app.session

/**
 * Mutable state shared across the process; both clear functions reset to empty strings.
 * Callers read and write it as properties or through the get/set functions.
 */
object SessionStore {
    @get:JvmName("authToken")
    @set:JvmName("authToken")
    var authToken = ""

    @get:JvmName("userName")
    @set:JvmName("userName")
    var userName = ""

    @JvmStatic
    fun getAuthToken(): String = authToken

    @JvmStatic
    fun setAuthToken(token: String) {
        authToken = token
    }

    @JvmStatic
    fun getUserName(): String = userName

    @JvmStatic
    fun setUserName(name: String) {
        userName = name
    }

    @JvmStatic
    fun clearAuthToken() {
        authToken = ""
    }

    @JvmStatic
    fun clearUserName() {
        userName = ""
    }
}
