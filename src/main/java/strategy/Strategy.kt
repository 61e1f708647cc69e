package strategy

/** A strategy made by AppUtils2.createStrategy. */
interface Strategy {
    val isPlus: Boolean
}
