package strategy

/** Sign-in options made by AppUtils2.createOptions. */
interface Options {
    val deleteCookies: Boolean
    val programmaticAuthDestination: Boolean
    val showToast: Boolean
}
