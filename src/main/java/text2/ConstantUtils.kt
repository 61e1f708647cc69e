/*
 * Code-to-name tables with their ActionCodes.values counts, a bounded index lookup for navigation
 * items, small float and int formulas, and helpers that append to builders or pass messages to a
 * TaggedLogger or StringCollector. Nothing is kept between calls. Name functions treat unknown
 * codes in two ways: webClipStateName and fileTypeName throw NullPointerException, while
 * navigationItemName and valueKindName return the text "null".
 */
package text2

import codes.ActionCodes
import com.evernote.client.AppAccountInfo
import com.evernote.util.ServiceLocator
import com.evernote.sharing.qzone.QZoneEncoder
import java.util.Objects
import logging.TaggedLogger
import org.bouncycastle.asn1.StringCollector

object ConstantUtils {
    // Falls back to 32 ("UNKNOWN") when the index is out of range
    fun navigationItemFromIndex(index: Int): Int {
        // The index is zero-based, so 0 gives the first entry; a negative index fails the first
        // test and goes to the fallback.
        if (index >= 0 && index < navigationItemValues().size) {
            return navigationItemValues()[index]
        }
        return 32
    }

    fun webClipStateValues(): IntArray = ActionCodes.values(3)

    fun valueKindValues(): IntArray = ActionCodes.values(3)

    fun triStateValues(): IntArray = ActionCodes.values(3)

    fun navigationItemValues(): IntArray = ActionCodes.values(32)

    fun fourStateValues(): IntArray = ActionCodes.values(4)

    fun quartetValues(): IntArray = ActionCodes.values(4)

    fun ternaryValues(): IntArray = ActionCodes.values(3)

    fun tripletValues(): IntArray = ActionCodes.values(3)

    fun trioValues(): IntArray = ActionCodes.values(3)

    fun fileTypeValues(): IntArray = ActionCodes.values(10)

    fun threeWayValues(): IntArray = ActionCodes.values(3)

    /**
     * This is the inverse of webClipStateName. A null name throws NullPointerException with "Name
     * is null", and names must match exactly, case included.
     */
    fun webClipStateFromName(n: String?): Int {
        Objects.requireNonNull(n, "Name is null")
        return when (n) {
            "POST_CLIP" -> 1
            "POST_CLIP_ABSTRACT_DISABLED" -> 2
            "FAILED" -> 3
            else -> throw IllegalArgumentException("No enum constant com.obnevio.clipper.WebClipDraft.State.$n")
        }
    }

    fun webClipStateName(code: Int): String = when (code) {
        1 -> "POST_CLIP"
        2 -> "POST_CLIP_ABSTRACT_DISABLED"
        3 -> "FAILED"
        else -> throw NullPointerException()
    }

    /**
     * TXT (2) and TEXT (3) are separate codes. The 10 codes match the count that fileTypeValues
     * passes.
     */
    fun fileTypeName(code: Int): String = when (code) {
        1 -> "DOC"
        2 -> "TXT"
        3 -> "TEXT"
        4 -> "PPT"
        5 -> "PAGES"
        6 -> "DOT"
        7 -> "XLS"
        8 -> "KEY"
        9 -> "PDF"
        10 -> "NUMBERS"
        else -> throw NullPointerException()
    }

    /**
     * The 32 codes match the count navigationItemValues passes. Any other code yields "null",
     * because Kotlin's toString on a null reference returns that text.
     */
    fun navigationItemName(code: Int): String = when (code) {
        1 -> "ACCOUNT_HEADER"
        2 -> "MY_NOTES"
        3 -> "NOTES"
        4 -> "NOTEBOOKS"
        5 -> "LIBRARY"
        6 -> "TASK"
        7 -> "WORKSPACES"
        8 -> "PEN"
        9 -> "SHARING"
        10 -> "TAGS"
        11 -> "COOPERATION_SPACE"
        12 -> "SHORTCUTS"
        13 -> "SNOTE"
        14 -> "QMEMO"
        15 -> "COLLECT"
        16 -> "WORK_CHAT"
        17 -> "TRASH"
        18 -> "MANAGE_DEVICES"
        19 -> "FEATURE_DISCOVERY"
        20 -> "PROMOTION"
        21 -> "OFFICIAL_NOTEBOOK"
        22 -> "TEST_CARDS"
        23 -> "SETTINGS"
        24 -> "EDITOR_STATUS"
        25 -> "EXPANDED_ACCOUNT_SWITCHER_ITEM"
        26 -> "ACCOUNT_SETTINGS"
        27 -> "ADD_NEW_ACCOUNT"
        28 -> "SWITCH_ACCOUNT"
        29 -> "DARK_THEME"
        30 -> "DISCOVER_OBNEVIO"
        31 -> "ZY"
        32 -> "UNKNOWN"
        else -> null.toString()
    }

    fun valueKindName(code: Int): String = when (code) {
        1 -> "MATRIX"
        2 -> "SCALAR"
        3 -> "INTEGER_SEQUENCE"
        else -> null.toString()
    }

    /**
     * This is float division: a=2, b=3, c=4, d=5 gives 10/5 = 2.0. A d of 0 gives infinity or NaN,
     * not an exception.
     */
    fun ratio(a: Float, b: Float, c: Float, d: Float): Float =
        (a * b + c) / d

    /**
     * Example: x=1, s=2, b=3, c=4, accum=30 gives 30 - (5*4) = 10.
     */
    fun subtractScaled(x: Float, s: Float, b: Float, c: Float, accum: Float): Float =
        accum - ((x * s + b) * c)

    /**
     * Integer division truncates toward zero: v=17, idx=2, modulus=4, factor=1 gives 15/4 = 3,
     * plus 1 = 4. A modulus of 0 throws ArithmeticException.
     */
    @JvmStatic
    fun intLinearMap(v: Int, idx: Int, modulus: Int, factor: Int): Int =
        ((v - idx) / modulus) + factor

    /**
     * Int arithmetic wraps on overflow. "a" hashes to 97, so base 3 and mul 2 give 200.
     */
    fun hashScaled(s: String, base: Int, mul: Int): Int =
        (s.hashCode() + base) * mul

    fun getAccountSession(email: String, email2: String): AppAccountInfo {
        val accountManager = ServiceLocator.accountManager()
        val account = accountManager.getAccount().info()
        return account
    }

    fun concatChar(a: String, b: Char): String = a + b

    @JvmStatic
    fun appendIntAndString(builder: StringBuilder, n: Int, s: String): String =
        builder.append(n).append(s).toString()

    /**
     * The order matters: buffer gets the encoded text first, then destination receives all of
     * buffer, including anything it held before. The returned builder is new and holds only
     * prefix.
     */
    @JvmStatic
    fun appendEncoded(text: String, buffer: StringBuilder, destination: StringBuffer, prefix: String): StringBuilder {
        buffer.append(QZoneEncoder.encode(text))
        destination.append(buffer.toString())
        return StringBuilder().append(prefix)
    }

    /**
     * Logs at debug level with err attached; a null detail is joined in as the text "null".
     */
    @JvmStatic
    fun logErrorDetail(prefix: String, detail: String?, logger: TaggedLogger, err: Throwable?) {
        logger.debugWithThrowable(prefix + detail, err)
    }

    @JvmStatic
    fun logBooleanDetail(prefix: String, flag: Boolean, logger: TaggedLogger, err: Throwable?) {
        logger.debugWithThrowable(prefix + flag, err)
    }

    fun writeFourStrings(writer: StringCollector, a: String, b: String, c: String, d: String) {
        writer.write(a); writer.write(b); writer.write(c); writer.write(d)
    }
}
