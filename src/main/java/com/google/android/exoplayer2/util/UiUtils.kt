package com.google.android.exoplayer2.util

import android.content.res.Configuration
import android.os.Build
import android.os.Environment
import com.evernote.Evernote
import com.evernote.android.experiment.ExperimentGroup
import com.obnevio.utils.PreferenceUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import text2.AppUtils2
import tiers.SharePrivileges
import org.ejml.data.DSubmatrixD1 as DoubleSubmatrix
import org.ejml.data.FSubmatrixD1 as FloatSubmatrix
import java.util.Locale
import kotlin.math.min

/**
 * The program's shared helpers that the shrinker placed in this package: dp sizes, the privacy
 * consent gate, the configuration locale, blank checks and the block-matrix steps of EldarenUtil.
 */
object UiUtils {
    /** dp to px at the device (system) density. */
    @JvmStatic
    fun dpToPx(dp: Int): Int = AppUtils2.systemDpToPx(dp.toFloat())

    /**
     * True once the user agreed to the privacy policy. The key is the one PrivacyDialog writes: a
     * logged-in account that is not a Yinxiang account records consent under the "_en" key.
     */
    @JvmStatic
    fun isPrivacyPolicyAgreed(): Boolean {
        val key = if (android.support.v4.media.session.SessionUtils.isLoggedIn("Global.accountManager()")
            && !androidx.appcompat.view.menu.a_2.isYinxiangAccount("Global.accountManager()", "Global.accountManager().account.info()")
        ) "sp_privacy_policy_is_agree_en" else "sp_privacy_policy_is_agree"
        return PreferenceUtils.getBoolean(Evernote.getAppContext(), key, false)
    }

    /** The primary locale of the configuration. */
    @JvmStatic
    fun primaryLocale(configuration: Configuration): Locale =
        if (Build.VERSION.SDK_INT >= 24) configuration.locales.get(0) else configuration.locale

    /** True for null, empty or whitespace-only text. */
    @JvmStatic
    fun isBlank(s: String?): Boolean = s.isNullOrBlank()

    /** True when the text holds something other than whitespace. */
    @JvmStatic
    fun isNotBlank(s: String?): Boolean = !s.isNullOrBlank()

    /** True when external storage is mounted and writable. */
    @JvmStatic
    fun isExternalStorageWritable(): Boolean = Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()

    /** Default of the payment_sku_discount_badge configuration: no badges. */
    @JvmStatic
    fun defaultSkuDiscountBadges(): String = "{}"

    /** The group whose name is groupName, else defaultGroup. */
    @JvmStatic
    fun <T : ExperimentGroup> groupOrDefault(groups: Array<T>, groupName: String, defaultGroup: T): T =
        groups.firstOrNull { it.groupName == groupName } ?: defaultGroup

    /**
     * Share privileges of a shared-note privilege level (1 read, 2 modify, 3 full access): below
     * full access the note cannot be shared on, below modify its content cannot be changed.
     */
    @JvmStatic
    fun sharePrivileges(privilege: Int): SharePrivileges = SharePrivileges(privilege < 3, privilege < 2)

    /** True when any note restriction bit is set. */
    @JvmStatic
    fun hasRestrictions(restrictions: Int): Boolean = restrictions != 0

    /** Scope on the main thread whose jobs the owner cancels. */
    @JvmStatic
    fun mainScope(): CoroutineScope = MainScope()

    /** True when the submatrix starts and ends on block boundaries (or at the matrix edge). */
    @JvmStatic
    fun blockAligned(blockLength: Int, a: FloatSubmatrix): Boolean {
        if (a.col0 % blockLength != 0) return false
        if (a.row0 % blockLength != 0) return false
        if (a.col1 % blockLength != 0 && a.col1 != a.original.numCols) return false
        return !(a.row1 % blockLength != 0 && a.row1 != a.original.numRows)
    }

    /** C = C - A * B on block-row-major submatrices. */
    @JvmStatic
    fun multMinus(blockLength: Int, a: DoubleSubmatrix, b: DoubleSubmatrix, c: DoubleSubmatrix) {
        val dataA = a.original.data
        val dataB = b.original.data
        val dataC = c.original.data
        for (i in a.row0 until a.row1 step blockLength) {
            val heightA = min(blockLength, a.row1 - i)
            for (j in b.col0 until b.col1 step blockLength) {
                val widthB = min(blockLength, b.col1 - j)
                val indexC = (i - a.row0 + c.row0) * c.original.numCols + (j - b.col0 + c.col0) * heightA
                for (k in a.col0 until a.col1 step blockLength) {
                    val widthA = min(blockLength, a.col1 - k)
                    val indexA = i * a.original.numCols + k * heightA
                    val indexB = (k - a.col0 + b.row0) * b.original.numCols + j * widthA
                    for (row in 0 until heightA) {
                        for (col in 0 until widthA) {
                            val valA = dataA[indexA + row * widthA + col]
                            var ib = indexB + col * widthB
                            var ic = indexC + row * widthB
                            val end = ic + widthB
                            while (ic != end) dataC[ic++] -= valA * dataB[ib++]
                        }
                    }
                }
            }
        }
    }

    /** C = C - A^T * B on block-row-major submatrices. */
    @JvmStatic
    fun multMinusTransA(blockLength: Int, a: DoubleSubmatrix, b: DoubleSubmatrix, c: DoubleSubmatrix) {
        val dataA = a.original.data
        val dataB = b.original.data
        val dataC = c.original.data
        for (i in a.col0 until a.col1 step blockLength) {
            val widthA = min(blockLength, a.col1 - i)
            for (j in b.col0 until b.col1 step blockLength) {
                val widthB = min(blockLength, b.col1 - j)
                val indexC = (i - a.col0 + c.row0) * c.original.numCols + (j - b.col0 + c.col0) * widthA
                for (k in a.row0 until a.row1 step blockLength) {
                    val heightA = min(blockLength, a.row1 - k)
                    val indexA = k * a.original.numCols + i * heightA
                    val indexB = (k - a.row0 + b.row0) * b.original.numCols + j * heightA
                    for (col in 0 until widthA) {
                        for (row in 0 until heightA) {
                            val valA = dataA[indexA + row * widthA + col]
                            var ib = indexB + row * widthB
                            var ic = indexC + col * widthB
                            val end = ic + widthB
                            while (ic != end) dataC[ic++] -= valA * dataB[ib++]
                        }
                    }
                }
            }
        }
    }
}
