package app.session

/**
 * Top-level mutable state shared across the process; both clear functions reset to empty strings.
 */
var authToken = ""

var userName = ""

fun clearAuthToken() {
    authToken = ""
}

fun clearUserName() {
    userName = ""
}
