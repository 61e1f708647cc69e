/*
 * Caches per-account A/B test assignments in shared preferences and refreshes them from the server
 * over RxJava. fetchAllTests runs fetchSingleTest for each ExperimentId. fetchSingleTest skips a
 * test whose win-group attributes are already stored or whose stored experiment data reports an
 * abort; otherwise it asks the server for a win group. A win-group answer with data is stored as
 * the final attribute map, while an empty answer or an error falls back to fetchExperiment, whose
 * result is stored as experiment data. getGroupAttributes reads these caches synchronously and
 * prefers the win-group map over the group in stored experiment data.
 */
package abtest

import android.text.TextUtils
import com.evernote.Evernote
import com.evernote.ui.helper.ScreenUtils
import com.evernote.util.ServiceLocator
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obnevio.eldaren.abtest.Data
import com.obnevio.eldaren.abtest.Group
import com.obnevio.eldaren.abtest.WinGroupParam
import com.obnevio.eldaren.abtest.ExperimentParam
import com.obnevio.eldaren.abtest.WinGroupResult
import com.obnevio.utils.PreferenceUtils
import connectivity.UserAgentProvider
import logging.Logger2
import app.network.ApiClient
import okhttp3.MediaType
import okhttp3.RequestBody
import io.reactivex.Observable
import io.reactivex.functions.Consumer

object AbTestManager {

    /**
     * Posts a participation request for testGuid, and on success FetchExperimentConsumer stores
     * the returned experiment data; it is reached only from the two win-group callbacks when no
     * winner is known.
     */
    private fun fetchExperiment(testGuid: String) {
        // A missing auth token is sent as an empty auth header rather than stopping the request.
        val token = ServiceLocator.accountManager().account.info().authToken ?: ""
        val userAgent = UserAgentProvider.getUserAgent()
        val logger = Logger2.instance
        if (logger.isLoggable(4, null)) {
            logger.log(4, null, null, "userAgent = $userAgent")
        }

        val deviceId = ScreenUtils.getAndroidId()
        val param = ExperimentParam(2, "2.9.13", deviceId, 1, testGuid)
        // runCatching discards any exception thrown while building or subscribing, including a
        // null Retrofit instance, so such a failure is neither logged nor rethrown; network errors
        // reach FetchErrorConsumer instead.
        runCatching {
            val mediaType = MediaType.parse("application/json; charset=utf-8")
            val json = Gson().toJson(param)
            val body = RequestBody.create(mediaType, json)
            // Subscribes on the io scheduler with no observeOn, so the consumers are not moved to
            // the main thread; the last two arguments are the completion and subscription
            // handlers.
            ApiClient.getInstance().getRetrofit()!!.create(ExperimentApi::class.java)
                .participateExperiment(userAgent, token, body)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(FetchExperimentConsumer(param, userAgent, token, testGuid), FetchErrorConsumer,
                    io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
        }
    }

    /**
     * Overwrites this test's entry for the current account with the JSON of data; write failures
     * are swallowed by runCatching.
     */
    internal fun storeExperimentData(data: Data, testGuid: String) {
        runCatching {
            PreferenceUtils.putString(Evernote.getAppContext(), experimentPrefKey(testGuid), Gson().toJson(data))
        }
    }

    /**
     * Stores only the winning group's attribute map, and writes nothing if that map is null, so
     * the test is fetched again on the next fetchAllTests. Once written, fetchSingleTest treats
     * the test as finished for this account.
     */
    private fun storeWinGroupAttributes(data: Group, testGuid: String) {
        data.getAttributeValues()?.let { attributeValues ->
            runCatching {
                PreferenceUtils.putString(Evernote.getAppContext(), winGroupPrefKey(testGuid), Gson().toJson(attributeValues))
            }
        }
    }

    /**
     * Sets the tracked flag the first time an available test is seen; an unavailable test or an
     * already set flag leaves preferences unchanged.
     */
    internal fun trackExperiment(data: Data) {
        data.apply {
            if (isTestAvailable()) {
                val testGuid = getTestGuid()
                val started = PreferenceUtils.getBoolean(Evernote.getAppContext(), trackedPrefKey(testGuid), false)
                if (!started) {
                    runCatching {
                        PreferenceUtils.putBoolean(Evernote.getAppContext(), trackedPrefKey(testGuid), true)
                    }

                }
            }
        }
    }

    /**
     * Decides from cached state whether this test needs a server round trip, then starts the
     * win-group request and returns before it completes.
     */
    private fun fetchSingleTest(testGuid: String) {
        // find win group, mark as finished, return!
        var attributeValues: Map<String, String>?
        attributeValues = getWinGroupAttribute(testGuid)
        if (attributeValues != null) {
            val logger = Logger2.instance
            if (logger.isLoggable(3, null)) {
                logger.log(3, null, null, "abtest  testFinished: $testGuid")
            }
            return
        }
        // not win group, check available status
        val data: Data? = getExperimentData(testGuid)

        // A null data means nothing is stored yet or the JSON could not be read, and it is handled
        // like a still active test.
        if (data != null && data.isTestAborted()) {
            val logger = Logger2.instance
            if (logger.isLoggable(3, null)) {
                logger.log(3, null, null, "abtest  testAborted: $testGuid")
            }
            return
        }

        val logger = Logger2.instance
        if (logger.isLoggable(3, null)) {
            logger.log(3, null, null, "abtest fetchSingleTest testGuid: $testGuid")
        }

        // not win group, test still active, fetch win group information from server
        val token = ServiceLocator.accountManager().account.info().authToken ?: ""
        val userAgent = UserAgentProvider.getUserAgent()
        // An empty guid throws here, outside any runCatching, so fetchAllTests catches it and
        // skips every ExperimentId after this one.
        if (testGuid.isEmpty()) {
            // an empty guid fails here
            Observable.just(null)
            throw NullPointerException()
        }
        val deviceId = ScreenUtils.getAndroidId()

        val param = WinGroupParam(2, "2.9.13", deviceId, testGuid)
        val mediaType = MediaType.parse("application/json; charset=utf-8")
        val json = Gson().toJson(param)
        val body = RequestBody.create(mediaType, json)
        // Unlike fetchExperiment, this call has no runCatching, so a null Retrofit instance or a
        // failure while building the request propagates to fetchAllTests and ends its loop.
        ApiClient.getInstance().getRetrofit()!!.create(ExperimentApi::class.java)
            .fetchWinGroup(userAgent, token, body)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .subscribe(WinGroupConsumer(testGuid), WinGroupErrorConsumer(testGuid), io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
    }

    /**
     * Reads the stored experiment JSON for this account; a missing or empty entry returns null,
     * and JSON that Gson cannot parse is logged and also returns null.
     */
    private fun getExperimentData(testGuid: String): Data? {
        val json = PreferenceUtils.getString(
            Evernote.getAppContext(),
            experimentPrefKey(testGuid), "")

        if (!TextUtils.isEmpty(json)) {
            try {
                val logger = Logger2.instance
                if (logger.isLoggable(3, null)) {
                    logger.log(3, null, null, "abtest getExperimentData json: $json")
                }
                return Gson().fromJson(json, object : TypeToken<Data>() {}.type)
            } catch (e: Exception) {
                val logger = Logger2.instance
                if (logger.isLoggable(6, null)) {
                    logger.log(6, null, e, "abtest getExperimentData failed!")
                }
                return null
            }
        }
        return null
    }

    /**
     * Keys are scoped by test and by the account read at call time; for example guid "none" and
     * user id 42 give pref_key_abtest_experiment-none-42, so switching accounts reads a separate
     * entry.
     */
    private fun experimentPrefKey(testGuid: String): String {
        return StringBuilder("pref_key_abtest_experiment").append("-").append(testGuid).append("-")
            .append(ServiceLocator.accountManager().account.userId).toString()
    }

    /**
     * Same scheme as experimentPrefKey with its own prefix, so the tracked flag is kept per test
     * and per account.
     */
    private fun trackedPrefKey(testGuid: String): String {
        return StringBuilder("PREF_KEY_ABTEST_TRACKED").append("-").append(testGuid).append("-")
            .append(ServiceLocator.accountManager().account.userId).toString()
    }


    /**
     * 获取 WinGroup 属性
     *
     * 属性在经验后即确定, 所以确定后存入缓存, 如果没有缓存再适时获取
     */
    private fun getWinGroupAttribute(testGuid: String): Map<String, String>? {
        // A missing, empty or unparseable entry yields null, which callers read as no win group
        // yet.
        val json = PreferenceUtils.getString(
            Evernote.getAppContext(),
            winGroupPrefKey(testGuid), "")

        if (!TextUtils.isEmpty(json)) {
            try {
                val logger = Logger2.instance
                if (logger.isLoggable(3, null)) {
                    logger.log(3, null, null, "abtest getWinGroupAttribute json: $json")
                }
                return Gson().fromJson(json, object : TypeToken<Map<String, String>>() {}.type)
            } catch (e: Exception) {
                val logger = Logger2.instance
                if (logger.isLoggable(6, null)) {
                    logger.log(6, null, e, "abtest getWinGroupAttribute failed!")
                }
                return null
            }
        }
        return null
    }

    /**
     * Same test-and-account scheme; any entry stored under this key makes fetchSingleTest skip the
     * test.
     */
    private fun winGroupPrefKey(testGuid: String): String {
        return StringBuilder("pref_key_abtest_win_group").append("-").append(testGuid).append("-")
            .append(ServiceLocator.accountManager().account.userId).toString()
    }

    /**
     * Handles the win-group response: a result with data stores that group's attributes, while a
     * null result or null data triggers fetchExperiment for the same guid.
     */
    internal class WinGroupConsumer(private val testGuid: String) : Consumer<Any?> {
        override fun accept(t: Any?) {
            // The cast throws ClassCastException for a value of any other type; a null value
            // passes and takes the no-data path.
            val result = t as WinGroupResult?

            val logger = Logger2.instance
            if (logger.isLoggable(4, null)) {
                logger.log(4, null, null, "abtest: fetchWinGroup: ${result?.toString()}")
            }
            val data = result?.getData()
            if (data == null) {
                if (logger.isLoggable(3, null)) {
                    logger.log(3, null, null, "abtest fetchWinGroup success but test not finished! $testGuid")
                }
                AbTestManager.fetchExperiment(testGuid)
                return
            }

            AbTestManager.storeWinGroupAttributes(data, testGuid)
        }
    }

    /**
     * Logs any win-group failure, whatever its cause, and then falls back to fetchExperiment for
     * the same guid.
     */
    internal class WinGroupErrorConsumer(private val testGuid: String) : Consumer<Any?> {
        override fun accept(t: Any?) {
            val e = t as Throwable
            val logger = Logger2.instance
            if (logger.isLoggable(6, null)) {
                logger.log(6, null, null, "abtest fetchWinGroup failed: $e")
            }
            AbTestManager.fetchExperiment(testGuid)
        }
    }

    /**
     * Starts a refresh for every ExperimentId, NONE included; the catch sees only synchronous
     * failures, because network results arrive later in the consumers.
     */
    fun fetchAllTests() {
        try {
            for (experimentId in ExperimentId.values()) {
                fetchSingleTest(experimentId.testGuid)
            }
        } catch (e: Exception) {
            val logger = Logger2.instance
            if (logger.isLoggable(6, null)) {
                logger.log(6, null, e, "abtest fetchAllTest failed !")
            }
        }
    }

    /**
     * Returns the stored win-group map if there is one. Otherwise it returns the group attributes
     * from stored experiment data, but only while isTestAvailable is true. No stored data, an
     * unavailable test or a null group gives null.
     */
    fun getGroupAttributes(experimentId: ExperimentId): Map<String, String>? {
        val testGuid = experimentId.testGuid
        var attributeValues: Map<String, String>? = getWinGroupAttribute(testGuid)

        if (attributeValues == null) {
            // not win group, check available status
            val data: Data? = getExperimentData(testGuid)

            if (data != null) {
                val logger = Logger2.instance
                if (logger.isLoggable(3, null)) {
                    logger.log(3, null, null, "abtest test status : ${data.getStatus()}    testGuid:$testGuid")
                }
                if (data.isTestAvailable()) {
                    // The return inside apply leaves getGroupAttributes directly, so a present
                    // group yields its attribute map even when that map is null.
                    data.getGroup()?.apply {
                        return this.getAttributeValues()
                    }
                }
            }
            attributeValues = null
        }
        return attributeValues
    }
}
