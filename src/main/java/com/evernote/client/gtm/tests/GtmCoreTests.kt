package com.evernote.client.gtm.tests

/**
 * The split test a screen's upsell consults (the offline notebooks test on the note lists): the
 * tree's [BaseTest], under the name those screens use.
 */
typealias GtmCoreTests = BaseTest<*>
