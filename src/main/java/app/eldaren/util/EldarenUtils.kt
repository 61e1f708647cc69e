/*
 * Small helpers shared across the app: Koin view-model lookup, Int bit-mask arithmetic, DES string
 * encryption, bulk writes to the usn_state table, banner parsing from remote config, matrix
 * preparation, and routing quota errors to an export paywall dialog. The functions keep no shared
 * state and act only on their arguments, the remote config or the given database.
 */
package app.eldaren.util

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import encoding.Base64Codec as ByteCodec
import com.evernote.client.AbstractAccount
import com.obnevio.eldaren.R
import com.obnevio.eldaren.bean.ResponseStatus
import com.obnevio.eldaren.paywall.ExportPaywallDialogActivity
import app.util.AppUtils
import app.config.ConfigManager
import app.credentials.Credentials
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec
import logging.Logger2
import org.ejml.data.DMatrixRMaj as DoubleMatrix
import org.json.JSONArray
import org.json.JSONObject
import org.koin.androidx.viewmodel.factory.DefaultViewModelFactory
import org.koin.androidx.viewmodel.factory.StateViewModelFactory
import org.koin.core.scope.Scope
import strings.StringBuilders
import theme.NightModeUtils as ThemeHelper
import org.koin.androidx.viewmodel.ViewModelOwner as ViewModelOwnerDef
import org.koin.androidx.viewmodel.ViewModelParameter as ViewModelRequest
import kotlin.reflect.KClass

/**
 * Resolves [clazz] from this Koin scope into the owner's ViewModelStore, so a repeated call with
 * the same owner and qualifier returns the instance that store already holds.
 */
fun <VM : ViewModel> Scope.getViewModel(
    qualifier: org.koin.core.qualifier.Qualifier? = null,
    stateBundle: (() -> Bundle)? = null,
    owner: () -> ViewModelOwnerDef,
    clazz: KClass<VM>,
    parameters: (() -> org.koin.core.parameter.DefinitionParameters)? = null
): VM {
    val ownerDef = owner()
    val request = ViewModelRequest(clazz, qualifier, parameters, stateBundle?.invoke(), ownerDef.store, ownerDef.stateRegistry)
    // a saved-state factory is only used when both a state bundle and a state registry are present
    val provider = ViewModelProvider(
        request.viewModelStore,
        if (request.initialState != null && request.registryOwner != null) StateViewModelFactory(this, request)
        else DefaultViewModelFactory(this, request)
    )
    val modelClass = request.clazz.java
    val requestQualifier = request.qualifier
    // The qualifier's toString() is the store key, so different qualifiers give separate instances
    // of one class; without a qualifier the provider's default key is used.
    return if (request.qualifier != null) {
        provider.get(requestQualifier.toString(), modelClass)
    } else {
        provider.get(modelClass)
    }
}

/**
 * Lets callers write disposables += d.
 */
inline operator fun CompositeDisposable.plusAssign(d: Disposable) {
    this.add(d)
}

fun AppCompatActivity.darkTheme() = ThemeHelper.isSystemNightMode(this)

/**
 * Truncates rather than rounds: 3 dp at density 1.5 gives 4.5, returned as 4.
 */
fun Context.dpToPx(dp: Int): Int {
    return (dp * resources.displayMetrics.density).toInt()
}

/**
 * Appends toString() values joined by a bare comma, e.g. [1, "a"] appends "1,a"; an empty array
 * appends nothing and the builder is never cleared.
 */
fun appendJoined(builder: StringBuilder, items: Array<out Any>) {
    for (i in items.indices) {
        if (i != 0) {
            builder.append(",")
        }
        builder.append(items[i].toString())
    }
}

object EldarenUtils {

    /** [dp] in pixels on [context]'s display, rounded. */
    @JvmStatic
    fun dpToPx(context: Context, dp: Int): Int = display.DisplayUtils.dpToPx(context, dp)

    /**
     * Encrypts (mode 1) or decrypts (mode 2) [data] with DES under [key].
     *
     * @return The encoded cipher text, the decrypted text, or null on failure.
     */
    fun desCrypt(mode: Int, data: String, key: String): String? {
        // Mode values are Cipher.ENCRYPT_MODE (1) and Cipher.DECRYPT_MODE (2); any other mode
        // makes init throw.
        return try {
            // Key bytes are UTF-8; fewer than eight of them makes init throw, which ends as null.
            val spec = SecretKeySpec(key.toByteArray(), "DES")
            val cipher = Cipher.getInstance("DES")
            cipher.init(mode, spec)
            // Decryption first decodes the encoded text; encryption takes the plain text's UTF-8
            // bytes and encodes the cipher bytes below.
            val bytes = cipher.doFinal(if (mode == 2) ByteCodec.decode(data) else data.toByteArray(Charsets.UTF_8))
            if (mode == 2) String(bytes) else ByteCodec.encode(bytes)
        } catch (e: Exception) {
            // Every failure, whether bad key, padding or input, collapses to null, so callers
            // cannot tell them apart.
            null
        }
    }

    /**
     * Writes the values built by [action] to every row of usn_state, as the where clause is null;
     * if [action] adds nothing, update throws IllegalArgumentException, which is not caught here.
     */
    fun updateUsnInDatabase(db: SQLiteDatabase, action: ContentValues.() -> Unit) {
        val values = ContentValues().apply(action)
        db.update("usn_state", values, null, null)
    }

    fun updateUsnForAccount(account: AbstractAccount, action: ContentValues.() -> Unit) {
        val db = account.getDatabase().writableDatabase
        updateUsnInDatabase(db, action)
    }

    /**
     * Clears each mask's bits: 0b1111.clearFlags(0b0001, 0b0100) is 0b1010; with no masks the
     * value is unchanged.
     */
    fun Int.clearFlags(vararg masks: Int) : Int {
        var flags = this
        for (f in masks) {
            flags = flags and f.inv()
        }
        return flags
    }

    /**
     * A mask counts only if all its bits are set, so 0b0101.hasAnyFlag(0b0110) is false; a zero
     * mask always matches and no masks gives false.
     */
    fun Int.hasAnyFlag(vararg masks: Int) : Boolean {
        val flags = this
        for (f in masks) {
            if (flags and f == f) return true
        }
        return false
    }

    /**
     * No masks gives true; 0b0111.hasAllFlags(0b0011, 0b0100) is true.
     */
    fun Int.hasAllFlags(vararg masks: Int) : Boolean {
        val flags = this
        for (f in masks) {
            if (flags and f != f) return false
        }
        return true
    }

    /**
     * 0b0001.orBits(0b0100, 0b1000) is 0b1101.
     */
    fun Int.orBits(vararg masks: Int) = this.let {
        var tmp = it
        for (f in masks) {
            tmp = tmp or f
        }
        tmp
    }

    /**
     *
     * @param matrix Input to check.  If null a new identity matrix is created, else it is set to identity.
     * @param numRows Number of rows that are requested.
     * @param numCols Number of columns that are requested.
     *
     * @return The type safe matrix.
     */
    fun ensureMatrix(matrix: DoubleMatrix?, numRows: Int, numCols: Int): DoubleMatrix? {
        // A null input gets a new matrix; an existing one of the right shape is passed to
        // setIdentity and returned, and a wrong shape throws before any change.
        if (matrix == null)
            return AppUtils.identity(numRows, numCols)
        else if (numRows != matrix.numRows || numCols != matrix.numCols)
            throw IllegalArgumentException("Input is not " + numRows + " x " + numCols + " matrix")
        else
            AppUtils.setIdentity(matrix)
        return matrix
    }

    /**
     * Null gives a new zero-filled matrix; otherwise, after the shape check, only the strictly
     * lower triangle is zeroed in place, leaving the diagonal and upper part as they were.
     */
    fun resetMatrix(matrix: DoubleMatrix?, numRows: Int, numCols: Int): DoubleMatrix? {
        if (matrix == null)
            return DoubleMatrix(numRows, numCols)
        else if (numRows != matrix.numRows || numCols != matrix.numCols)
            throw IllegalArgumentException("Input is not " + numRows + " x " + numCols + " matrix")
        else {
            for (i in 0 until matrix.numRows) {
                val indexStart = i * matrix.numCols
                // zero the elements below the diagonal
                val indexEnd = indexStart + Math.min(i, matrix.numCols)
                // Row-major data: in a 3 x 3 matrix row 0 clears nothing, row 1 clears index 3 and
                // row 2 clears indices 6 and 7.
                for (j in indexStart until indexEnd)
                    matrix.data[j] = 0.0
            }
        }
        return matrix
    }

    /**
     * Copies [orig] without the entries equal to any of [elements], keeping order: [a, b, a, c]
     * minus (a) gives [b, c]. Null input gives null; no elements gives a plain copy.
     */
    fun removeAll(orig: Array<Any?>?, vararg elements: Any?): Array<Any?>? {
        if (orig == null) {
            return null
        } else if (elements.isNullOrEmpty()) {
            return orig.copyOf()
        } else {
            // Sized for the worst case, orig.size, and typed by the vararg array's component type;
            // it is trimmed at the end.
            val arr = java.lang.reflect.Array.newInstance(elements::class.java.componentType, orig.size) as Array<Any?>
            var resIdx = 0
            if (elements.size == 1) {
                val r = elements[0]
                for (t in orig) {
                    if (r != t) {
                        arr[resIdx++] = t
                    }
                }
            } else {
                for (t in orig) {
                    if (!containsObject(elements, t)) {
                        arr[resIdx++] = t
                    }
                }
            }
            // Trims to the kept count; when nothing was removed the full array is returned as is.
            return if (resIdx != arr.size) arr.copyOf(resIdx) else arr
        }
    }

    fun containsObject(array: Array<out Any?>, target: Any?): Boolean = array.any { it == target }

    /**
     * Returns null when the account check fails or the config entry is missing or empty, and
     * otherwise a list that may be empty.
     */
    fun getAdBannerList(): List<Credentials>? {
        if (!androidx.appcompat.view.menu.a_2.isYinxiangAccount("Global.accountManager()", "Global.accountManager().account.info()")) return null
        val json = ConfigManager.getInstance()
                .getConfig("personal_center_ad_banner_list", "")
        val list = ArrayList<Credentials>()
        if (TextUtils.isEmpty(json)) return null
        try {
            // A parse error is printed and the entries read before it are still returned.
            val bannerListResponse = JSONObject(json)
            val imgArray: JSONArray = bannerListResponse.getJSONArray("banners")
            val len: Int = imgArray.length()
            for (i in 0 until len) {
                val item = imgArray.getJSONObject(i)
                // Banner fields go into Credentials fields: imgUrl to username, purchaseUrl to
                // token, backgroundColor to secret; missing keys give empty strings.
                val creds = Credentials().apply {
                    username = item.optString("imgUrl")
                    token  = item.optString("purchaseUrl")
                    secret = item.optString("backgroundColor")
                }
                // Entries whose isIncomplete() is true are dropped.
                if (!creds.isIncomplete()) {
                    list.add(creds)
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return list
    }

    /**
     * Any unlisted code, success codes included, falls back to the network error text.
     */
    fun getErrorStringRes(status: ResponseStatus) = when (status.code) {
        2001 -> R.string.eldaren_top_limit_tip
        2002 -> R.string.eldaren_label_repeat_tip
        2004 -> R.string.eldaren_top_repeat_tip
        6001 -> R.string.eldaren_room_removed_tip
        else -> R.string.eldaren_net_error_tip
    }

    /**
     * A null status never matches.
     */
    fun ResponseStatus?.hasCode(code:Int) = this != null && this.code == code

    /**
     * Scales both axes by the same ratio: a 300 x 200 bitmap at height 100 uses 0.5 and becomes
     * 150 x 100. Filtering is off.
     */
    fun Bitmap.scaleBitmapToHeight(height: Int) : Bitmap {
        // Multiplying by 1.0f forces float division; integer division would give 0 for any shrink.
        val ratio = height * 1.0f / this.height
        val matrix = android.graphics.Matrix().apply {
            postScale(ratio, ratio)
        }
        return Bitmap.createBitmap(this, 0, 0, width, this.height, matrix, false)
    }

    /**
     * Rejects negatives except -1, which passes; otherwise passes when the low byte is 0 or 0xff
     * or the next byte is 0: 0x1234 fails, while 0x12ff and 0x0034 pass.
     */
    fun Int.isValidArgb(): Boolean {
        if (this < -1) return false
        if (this == -1) return true

        val alpha = this and 0xff
        if (alpha == 0 || alpha == 0xff)
            return true
        return (this and 0xff00) == 0
    }

    /**
     * Returns true only when a dialog was launched; the inputs are logged at level 4 first.
     */
    fun launchPaywallByResult(context: Context, mType : Int, yxServiceLevel : Int,isYXSuperVip : Boolean,quotaResetDays :Int,entryPoint:Int) : Boolean{
        val logger = Logger2.instance
        if (logger.isLoggable(4, null)) {
            logger.log(
                4, null, null,
                StringBuilders.startWith("app_router")
                    .append("EldarenExport# launchPaywallByResult mType=$mType, yxServiceLeve$yxServiceLevel, isYXSuperVip=$isYXSuperVip, quotaResetDays=${quotaResetDays}")
                    .toString()
            )
        }

        // Super VIP overrides the level; any level outside 1 to 5 and -2 becomes -666, so level 7
        // without super VIP aborts below.
        var preferYxAccountType = yxServiceLevel
        if (isYXSuperVip ){
            preferYxAccountType = 666
        } else if (
            yxServiceLevel!= 1 &&
                yxServiceLevel!= 2 &&
                yxServiceLevel!= 5 &&
                yxServiceLevel!= 4 &&
                yxServiceLevel!= 3 &&
                yxServiceLevel!= -2
        ){

            preferYxAccountType = -666
        }

        // negative account types are not supported by the paywall
        if (preferYxAccountType < 0) {
            // -2 passes the check above but is negative, so it also ends here with false.
            if (logger.isLoggable(4, null)) {
                logger.log(
                    4, null, null,
                    StringBuilders.startWith("app_router")
                        .append("EldarenExport# launchPaywallByResult preferYxAccountType=$preferYxAccountType,abort ")
                        .toString()
                )
            }
            return false
        }

        // Two codes lead to each dialog, e.g. 5009 and 4 both open EldarenQuotaExceed; account
        // type, reset days and entry point pass through unchanged.
        when(mType){
            5009, 4 -> {
                ExportPaywallDialogActivity.launch(context, "EldarenQuotaExceed", preferYxAccountType, quotaResetDays,
                    "favorit_ctxt_overquota_dialog_exceeded",entryPoint)
            }
            5010, 6 -> {
                ExportPaywallDialogActivity.launch(context, "YxQuotaExceed", preferYxAccountType, quotaResetDays,
                    "favorit_ctxt_overquota_dialog_exceeded",entryPoint)
            }
            5002, 5 -> {
                ExportPaywallDialogActivity.launch(context, "eldarenSizeExceed", preferYxAccountType, quotaResetDays,
                    "favorit_ctxt_notesize_choicescreen_exceeded",entryPoint)
            }
            5011, 7 -> {
                ExportPaywallDialogActivity.launch(context, "noteSizeExceed", preferYxAccountType, quotaResetDays,
                    "favorit_ctxt_notesize_choicescreen_exceeded",entryPoint)
            }
            else -> {
                // Unknown types launch nothing.
                return false
            }
        }

        return true
    }

}
