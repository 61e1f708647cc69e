package app.util

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.evernote.Evernote
import com.evernote.billing.InternalSKUs
import com.evernote.client.AbstractAccount
import com.evernote.ui.TierCarouselActivity
import com.evernote.util.ServiceLocator
import com.obnevio.library.bean.Material
import com.obnevio.mindmap.EditorMode
import accounts.AccountType
import analytics.CourseTracker
import logging.Logger2
import org.ejml.data.DMatrixRMaj
import org.ejml.dense.row.CommonOps_DDRM
import org.jetbrains.anko.AlertBuilder
import org.jetbrains.anko.AndroidAlertBuilder
import org.jetbrains.anko.alert
import storage.saveMindMapMode
import text2.AppUtils2
import tiers.NoteMetadata
import tiers.ServiceLevel
import java.io.File
import java.io.Serializable

/**
 * Small helpers the screens share: logging, intents, colors, account checks.
 */
object AppUtils {

    @JvmStatic
    fun logDebug(msg: String) {
        if (Logger2.isLoggable(Log.DEBUG, null)) Logger2.log(Log.DEBUG, null, null, msg)
    }

    @JvmStatic
    fun logInfo(msg: String) {
        if (Logger2.isLoggable(Log.INFO, null)) Logger2.log(Log.INFO, null, null, msg)
    }

    @JvmStatic
    fun logError(msg: String, throwable: Throwable?) {
        if (Logger2.isLoggable(Log.ERROR, null)) Logger2.log(Log.ERROR, null, throwable, msg)
    }

    /** An explicit intent for [cls] carrying [params] as extras. */
    @JvmStatic
    fun createIntent(ctx: Context?, cls: Class<*>, params: Array<out Pair<String, Any?>>): Intent {
        val intent = Intent(ctx, cls)
        for ((key, value) in params) {
            when (value) {
                null -> intent.putExtra(key, null as Serializable?)
                is Int -> intent.putExtra(key, value)
                is Long -> intent.putExtra(key, value)
                is String -> intent.putExtra(key, value)
                is Boolean -> intent.putExtra(key, value)
                is Float -> intent.putExtra(key, value)
                is Double -> intent.putExtra(key, value)
                is CharSequence -> intent.putExtra(key, value)
                is Bundle -> intent.putExtra(key, value)
                is Parcelable -> intent.putExtra(key, value)
                is Serializable -> intent.putExtra(key, value)
                else -> throw IllegalArgumentException("Intent extra $key has wrong type ${value.javaClass.name}")
            }
        }
        return intent
    }

    @JvmStatic
    @JvmName("createIntentWith")
    fun createIntent(ctx: Context?, cls: Class<*>, vararg params: Pair<String, Any?>): Intent =
        createIntent(ctx, cls, params)

    /** The tier carousel, offering [serviceLevel] (null: the carousel's default) under [offerCode]. */
    @JvmStatic
    fun createTierCarouselIntent(account: AbstractAccount, ctx: Context?, serviceLevel: ServiceLevel?, offerCode: String?): Intent =
        TierCarouselActivity.createCarouselIntent(account, ctx, true, serviceLevel, offerCode)

    /** As createTierCarouselIntent, with the carousel's upgrade flag given. */
    @JvmStatic
    fun buildTierCarouselIntent(account: AbstractAccount, ctx: Context?, serviceLevel: ServiceLevel?, offerCode: String?, upgrade: Boolean): Intent =
        TierCarouselActivity.createCarouselIntent(account, ctx, upgrade, serviceLevel, offerCode)

    @JvmStatic
    fun setTextColorRes(view: TextView, colorRes: Int) {
        view.setTextColor(ContextCompat.getColor(view.context, colorRes))
    }

    @JvmStatic
    fun setBackgroundColorRes(view: View, colorRes: Int) {
        view.setBackgroundColor(ContextCompat.getColor(view.context, colorRes))
    }

    /** An alert built by [init]; the caller shows it. */
    @JvmStatic
    fun alert(ctx: Context, init: AlertBuilder<DialogInterface>.() -> Unit): AlertBuilder<AlertDialog> = AndroidAlertBuilder(ctx).apply { init() }

    /**
     * 1: the current account is invalid; 2: another account is invalid; 3: a personal account;
     * 4: a business account.
     */
    @JvmStatic
    fun getAccountTier(): Int = when {
        ServiceLocator.accountManager().account.isInvalid -> 1
        ServiceLocator.accountManager().accounts.any { it.isInvalid } -> 2
        else -> if (!ServiceLocator.accountManager().account.info().isBusinessAccount) 3 else 4
    }

    @JvmStatic
    fun trackBusinessCourse(label: String, params: Map<String, String>) = CourseTracker.trackBusinessCourse(label, params)

    /** Where the material's file is kept: materials/<id>/<its own name> under the app's files (the folders are made when missing), so a downloaded file keeps its name; null without an id. */
    @JvmStatic
    fun getMaterialPath(material: Material): String? {
        val id = material.materialId ?: return null
        val dir = File(Evernote.getAppContext().filesDir, "materials/$id").apply { mkdirs() }
        return File(dir, material.fullName).path
    }

    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Int = AppUtils2.dpToPx(context, dp)

    @JvmStatic
    fun isVideoExtension(extension: String?): Boolean = AppUtils2.isVideoExtension(extension)

    @JvmStatic
    fun isOtherFileExtension(extension: String): Boolean = AppUtils2.isOtherFileExtension(extension)

    /** The mind map outline is a Pro feature. */
    @JvmStatic
    fun hasOutlineFeature(): Boolean = ServiceLocator.accountManager().account.getAccountType() == AccountType.PRO

    /** Keeps the mode the note [guid] was last shown in, per account. */
    @JvmStatic
    fun saveMindMapMode(context: Context, account: AbstractAccount, guid: String, mode: EditorMode) =
        context.saveMindMapMode(account, guid, mode)

    @JvmStatic
    fun isPremiumActive(account: AbstractAccount): Boolean = account.info().isPremium

    @JvmStatic
    fun isPremiumAccount(): Boolean = ServiceLocator.defaultAccount().info().isPremium

    @JvmStatic
    fun isBusinessUser(): Boolean = ServiceLocator.defaultAccount().info().isBusinessAccount

    /** The tier to offer next: PRO to a Premium or Pro account, PREMIUM to others. */
    @JvmStatic
    fun getServiceLevel(): ServiceLevel = when (ServiceLocator.defaultAccount().info().serviceLevel) {
        ServiceLevel.PREMIUM, ServiceLevel.PRO -> ServiceLevel.PRO
        else -> ServiceLevel.PREMIUM
    }

    @JvmStatic
    fun isKnownSku(sku: String): Boolean = InternalSKUs.ALL_SKUS.contains(sku)

    /** Whether the notebook's restrictions let it move into a space. */
    @JvmStatic
    fun canMoveToContainer(restrictions: NoteMetadata): Boolean = restrictions.isCanMoveToContainer

    /** A new numRows x numCols matrix with ones on the diagonal. */
    @JvmStatic
    fun identity(numRows: Int, numCols: Int): DMatrixRMaj = CommonOps_DDRM.identity(numRows, numCols)

    /** Sets the matrix to ones on the diagonal and zeros elsewhere. */
    @JvmStatic
    fun setIdentity(matrix: DMatrixRMaj) = CommonOps_DDRM.setIdentity(matrix)

    /** The largest absolute value of the matrix's elements. */
    @JvmStatic
    fun maxAbs(matrix: org.ejml.data.DMatrixD1): Double = CommonOps_DDRM.elementMaxAbs(matrix)

    @JvmStatic
    fun failure(exception: Throwable): Result<Nothing> = Result.failure(exception)
}
