/*
 * Resolves which test group an experiment uses on this device, optionally caching results in
 * enabledGroups, and checks whether a named group matches the experiment's split-test value.
 * getEnabledTestGroupNonNull wraps the uncached lookup with a default-group fallback;
 * clearEnabledGroups empties the cache so later cached lookups recompute. isGroupEnabled falls
 * back to a default value when the split test yields null, and reports matching Firebase tests to
 * the experiment component.
 */
package com.evernote.client.gtm

import com.evernote.Evernote
import com.evernote.EvernoteComponent
import com.evernote.client.gtm.tests.TestGroup
import com.evernote.util.StringUtils
import component.ComponentRegistry
import logging.TaggedLogger

object TestGroupManager {

    private val log = TaggedLogger.forClass(TestGroupManager::class.java)

    /**
     * Experiments already logged for a null split-test value; the set is never cleared here, so
     * that note appears once per experiment.
     */
    private val nullValueTestIds = HashSet<Experiment>()

    @Synchronized
    @JvmStatic
    fun clearEnabledGroups() = enabledGroups.clear()

    @Suppress("NullableProblems")
    @JvmStatic
    fun <T : TestGroup> getEnabledTestGroupNonNull(testId: Experiment): T {
        // Passing false skips the cache read and, for included devices, the cache write too.
        return getEnabledTestGroup<T>(testId, false).let {
            if (it == null) {
                log.warnWithThrowable("getEnabledTestGroupNonNull - enabledGroup is null for testId = " + testId + "; using getDefaultGroup()", null as Throwable?)
                testId.baseTest.defaultGroup as T
            } else
                it
        }.also {
            log.debugWithThrowable("getEnabledTestGroupNonNull - $testId -> ${if (it == null) "null" else it.groupName}", null)
        }
    }

    @JvmStatic
    @Suppress("NullableProblems")
    fun <T : TestGroup> getEnabledTestGroup(testId: Experiment, readFromMemCache: Boolean): T? {
        return synchronized(TestGroupManager::class.java) {
            // containsKey is used rather than a null check, so a cached null group is returned
            // without recomputing.
            if (readFromMemCache && enabledGroups.containsKey(testId)) {
                return@synchronized enabledGroups[testId] as T
            }

            testId.baseTest.let {
                // Excluded devices get the default group, which is cached even when
                // readFromMemCache is false.
                if (!it.shouldIncludeDeviceInTest()) {
                    log.debugWithThrowable("getEnabledTestGroupStatic - user cannot be included for test $testId so returning default group", null)
                    enabledGroups.put(testId, it.defaultGroup)
                    it.defaultGroup
                } else {
                    val group = it.getEnabledTestGroup(true)
                    if (readFromMemCache) {
                        enabledGroups.put(testId, group)
                    }
                    group
                }
            } as T
        }
    }

    private val enabledGroups = HashMap<Experiment, TestGroup?>()

    @JvmStatic
    fun isGroupEnabled(testId: Experiment, testName: String, defaultValue: String?, disablePersistent: Boolean): Boolean {
        val component = ComponentRegistry.get(
                Evernote.getEvernoteApplicationContext(), EvernoteComponent::class.java).experimentComponent()
        var value: String? = null

        var isGroupEnabled = false
        // Both branches read the value the same way; only non-V2 ids also log.
        if (testId.isV2Test) {
            value = ContainerManager.getSplitTest().getValue(testId, true, disablePersistent)
        } else {
            log.debugWithThrowable("isGroupEnabled - called with unsupported testId = $testId", null)
            value = ContainerManager.getSplitTest().getValue(testId, true, disablePersistent)
        }

        if (value == null) {
            if (synchronized(nullValueTestIds) { nullValueTestIds.add(testId) }) {//this add() is a boolean, so will be true only once
                log.debugWithThrowable("isGroupEnabled - null value for testId = $testId; using default = $defaultValue", null)
            }
            value = defaultValue
        }

        // Example: a null value with a null defaultValue gives false; a value equal to testName
        // gives true.
        isGroupEnabled = value != null && StringUtils.contentEquals(testName, value)
        if (isGroupEnabled && testId.isFirebaseTest) {
            // Only enabled Firebase tests are tracked, and nothing is tracked when component is
            // null.
            component?.trackExperiment(testId.id, testName, testId.baseTest.sendAnalyticsEventOnlyOnce(), testId.splitTestAction)
        }
        return isGroupEnabled
    }
}
