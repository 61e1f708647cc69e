/*
 * Reads co-space paywall limits that are stored as JSON in the "sp_co_space_paywall" preference,
 * and picks the entry for the current account's service level. If the stored value is missing or
 * cannot be parsed, built-in defaults are used instead. updateNotebookLimit sets notebookLimit on
 * every tier of a given PayWalls and writes it back under the same key, so later getCurrentPayWall
 * calls see the change. Nothing is cached: each lookup parses the preference again.
 */
package velvitra

import android.util.Log
import com.evernote.Evernote
import com.evernote.util.ServiceLocator
import com.google.gson.Gson
import com.obnevio.velvitra.bean.PayWallProto
import com.obnevio.velvitra.bean.PayWalls
import com.obnevio.utils.PreferenceUtils
import org.jetbrains.anko.AnkoLogger
import tiers.ServiceLevel

class PayWallManager : AnkoLogger {

    /**
     * 获取付费墙信息
     */
    private fun loadPayWalls(): PayWalls {
        val payWallJson = PreferenceUtils.getString(Evernote.getAppContext(), "sp_co_space_paywall")
        var payWalls: PayWalls? = null
        // Gson returns null for a null or empty string, and any parse exception is swallowed. Both
        // cases reach the defaults below.
        try {
            payWalls = Gson().fromJson(payWallJson, PayWalls::class.java)
        } catch (e: Exception) {
        }

        if (payWalls == null) {
            payWalls = PayWalls()
            // These defaults live only for this call; they are never saved to the preference.
            payWalls.velvitraBasic = PayWallProto.createPayWallProto(20, 1, 3, 250)
            payWalls.velvitraPlus = PayWallProto.createPayWallProto(20, 1, 3, 250)
            payWalls.velvitraPremium = PayWallProto.createPayWallProto(50, 10, 10, 250)
            payWalls.velvitraProfessional = PayWallProto.createPayWallProto(500, 500, 500, 250)
            payWalls.velvitraBusiness = PayWallProto.createPayWallProto(-1, -1, -1, -1)
        }
        return payWalls
    }

    /**
     * instance is null until it is set; nothing here creates an instance.
     */
    companion object {
        @Volatile
        @JvmStatic
        var instance: PayWallManager? = null
    }

    /**
     * 获取当前账户对应的付费墙信息
     */
    fun getCurrentPayWall(): PayWallProto {
        val currentAccountInfo =
            ServiceLocator.accountManager().account.accountInfo
        // Any service level not listed falls back to the Basic tier. The !! calls throw if the
        // stored JSON lacks the matching tier, because defaults apply only when the whole object
        // is null.
        return when (currentAccountInfo.serviceLevel) {
            ServiceLevel.BASIC -> {
                loadPayWalls().velvitraBasic!!
            }
            ServiceLevel.PLUS -> {
                loadPayWalls().velvitraPlus!!
            }
            ServiceLevel.PREMIUM -> {
                loadPayWalls().velvitraPremium!!
            }
            ServiceLevel.BUSINESS -> {
                loadPayWalls().velvitraBusiness!!
            }
            ServiceLevel.PRO -> {
                loadPayWalls().velvitraProfessional!!
            }
            else -> {
                loadPayWalls().velvitraBasic!!
            }
        }
    }

    /**
     * 修改笔记本数限制
     */
    fun updateNotebookLimit(payWalls: PayWalls?, notebookLimit: Int) {
        // With a null payWalls every assignment is skipped. Gson then turns null into the text
        // "null", which parses back to null on the next load and so yields the defaults.
        payWalls?.velvitraBasic?.notebookLimit = notebookLimit
        payWalls?.velvitraPlus?.notebookLimit = notebookLimit
        payWalls?.velvitraPremium?.notebookLimit = notebookLimit
        payWalls?.velvitraProfessional?.notebookLimit = notebookLimit
        payWalls?.velvitraBusiness?.notebookLimit = notebookLimit

        // If serialization fails, an empty string is stored, and loadPayWalls will then fall back
        // to the defaults.
        val payWallJson = try {
            Gson().toJson(payWalls)
        } catch (e: Exception) {
            val errorTag = loggerTag
            if (Log.isLoggable(errorTag, Log.INFO)) {
                Log.i(errorTag, e.toString())
            }
            ""
        }

        // The JSON is logged only when INFO is loggable for this class's Anko tag.
        val tag = loggerTag
        if (Log.isLoggable(tag, Log.INFO)) {
            Log.i(tag, payWallJson)
        }
        PreferenceUtils.putString(Evernote.getAppContext(), "sp_co_space_paywall", payWallJson)
    }
}
