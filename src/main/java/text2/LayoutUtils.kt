/*
 * Code-to-name tables and their ActionCodes.values counts for sync modes, video containers and
 * similar sets, a reverse lookup for gradient spread names, view inflation, and string-building
 * and logging helpers. It holds no state. Builder helpers either return a new StringBuilder or
 * change the caller's builder and return its whole contents.
 */
package text2

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import codes.ActionCodes
import com.tom_roush.pdfbox.cos.COSName
import java.util.Objects
import logging.TaggedLogger

object LayoutUtils {
    fun syncModeValues(): IntArray = ActionCodes.values(3)

    fun elevenCodeValues(): IntArray = ActionCodes.values(11)

    fun twelveCodeValues(): IntArray = ActionCodes.values(12)

    fun videoContainerValues(): IntArray = ActionCodes.values(4)

    /**
     * Looks up a, b and c as PDF names in that order; the result is the COSName for c.
     */
    fun buildThreePart(a: String, b: String, c: String): COSName =
        COSName.getPDFName(a).let { COSName.getPDFName(b).let { _ -> COSName.getPDFName(c) } }

    fun inflateView(context: Context, layoutRes: Int, parent: ViewGroup?, attachToRoot: Boolean, tag: String): View {
        // Under LayoutInflater's rules, with attachToRoot true and a non-null parent the returned
        // view is parent, not the inflated layout root.
        val view = LayoutInflater.from(context).inflate(layoutRes, parent, attachToRoot)
        return view
    }

    /**
     * capacity only presizes the builder; a negative value makes StringBuilder throw
     * NegativeArraySizeException.
     */
    @JvmStatic
    fun joinWithCapacity(capacity: Int, s1: String, s2: String, s3: String): String =
        StringBuilder(capacity).append(s1).append(s2).append(s3).toString()

    @JvmStatic
    fun concatFour(a: String, b: String, c: String, d: String): String = a + b + c + d

    /**
     * s1 and s2 are joined before appending, and the result is the builder's whole contents, not
     * just the new part.
     */
    fun appendToBuilder(s1: String, s2: String, builder: StringBuilder): String {
        builder.append(s1 + s2)
        return builder.toString()
    }

    @JvmStatic
    fun newBuilder(s1: String): StringBuilder = StringBuilder().append(s1)

    @JvmStatic
    fun newBuilderWith(s1: String, s2: String): StringBuilder =
        StringBuilder().append(s1).append(s2)

    @JvmStatic
    fun logExceptionPair(a: String, b: String, logger: TaggedLogger, err: Throwable?) {
        logger.infoWithThrowable(a + b, err)
    }

    /**
     * Codes 1 to 3 have the same names as in accessLevelName. An unknown code throws
     * NullPointerException here, while accessLevelName returns "null".
     */
    fun syncModeName(code: Int): String = when (code) {
        1 -> "FULL"
        2 -> "LIMITED"
        3 -> "LEGACY"
        else -> throw NullPointerException()
    }

    fun videoContainerName(code: Int): String = when (code) {
        1 -> "MP4"
        2 -> "MOV"
        3 -> "M4V"
        4 -> "MKV"
        else -> throw NullPointerException()
    }

    fun noteSaveResultName(code: Int): String = when (code) {
        1 -> "VALID"
        2 -> "ERROR_NOTE_NOT_CHANGED"
        3 -> "ERROR_EMPTY_NOTE"
        else -> null.toString()
    }

    fun accessLevelName(code: Int): String = when (code) {
        1 -> "FULL"
        2 -> "LIMITED"
        3 -> "LEGACY"
        else -> null.toString()
    }

    fun directionName(code: Int): String = when (code) {
        1 -> "IN"
        2 -> "OUT"
        3 -> "UP"
        4 -> "DOWN"
        else -> null.toString()
    }

    /**
     * Names are lowercase and case-sensitive, so "PAD" throws IllegalArgumentException; a null
     * name throws NullPointerException.
     */
    fun gradientSpreadFromName(n: String?): Int {
        Objects.requireNonNull(n, "Name is null")
        return when (n) {
            "pad" -> 1
            "reflect" -> 2
            "repeat" -> 3
            else -> throw IllegalArgumentException("No enum constant com.caverock.androidsvg.SVG.GradientSpread.$n")
        }
    }
}
