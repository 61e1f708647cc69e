package com.evernote.client.gtm

import com.evernote.client.gtm.tests.TestGroup

/** Gives the group this device is in for one split test. */
interface TestGroupProvider {
    fun currentGroup(): TestGroup
}
