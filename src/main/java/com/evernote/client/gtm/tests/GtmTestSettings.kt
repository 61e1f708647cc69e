package com.evernote.client.gtm.tests

/** The container settings of one split test (its id and test): the tree's [com.evernote.client.gtm.Experiment]. */
typealias GtmTestSettings = com.evernote.client.gtm.Experiment
