package country

import android.content.Context
import android.preference.PreferenceManager
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.Pair
import java.util.Locale

/**
 * The user's country: the one chosen in settings (the "country" preference) or saved from the
 * country choice screen, else the SIM's or network's, else the locale's. Codes are ISO 3166 two-letter
 * codes in upper case.
 */
object CountryUtil {

    private const val PREF_COUNTRY = "country"

    /** Every country as (display name, code), sorted by name. */
    @JvmStatic
    fun getCountries(): List<Pair<String, String>> {
        val countries = ArrayList<Pair<String, String>>()
        for (code in Locale.getISOCountries()) {
            val name = Locale("", code).displayCountry
            countries.add(Pair(if (TextUtils.isEmpty(name)) code else name, code))
        }
        countries.sortWith(Comparator { a, b -> a.first.compareTo(b.first, ignoreCase = true) })
        return countries
    }

    @JvmStatic
    fun getCurrentCountry(context: Context): String {
        val saved = PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_COUNTRY, null)
        if (!TextUtils.isEmpty(saved)) {
            return saved!!
        }
        val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        val sim = telephony?.simCountryIso
        if (!TextUtils.isEmpty(sim)) {
            return sim!!.uppercase(Locale.US)
        }
        val network = telephony?.networkCountryIso
        if (!TextUtils.isEmpty(network)) {
            return network!!.uppercase(Locale.US)
        }
        return Locale.getDefault().country
    }

    @JvmStatic
    fun saveCountry(context: Context, countryCode: String?) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PREF_COUNTRY, countryCode).apply()
    }
}
