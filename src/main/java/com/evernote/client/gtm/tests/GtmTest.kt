package com.evernote.client.gtm.tests

/** One split test of the tag manager container: the tree's [BaseTest], under the name some screens use. */
typealias GtmTest = BaseTest<*>
