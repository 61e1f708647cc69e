package media

import text2.AppUtils

/** The audio file formats the library recognises: codes 1..6 and their extensions. */
object AudioFormatTypes {
    @JvmStatic
    fun audioTypes(): IntArray = IntArray(6) { it + 1 }

    @JvmStatic
    fun audioFormatName(code: Int): String = AppUtils.audioFormatName(code)
}
