package com.evernote.client.gtm.tests

/**
 * One group of a split test; the tag manager container names a device's group by [groupName].
 */
interface TestGroup {
    val groupName: String
}
