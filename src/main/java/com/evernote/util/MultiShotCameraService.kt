package com.evernote.util

import com.evernote.client.gtm.tests.MultiShotCameraTest

/** The multi-shot camera's service state: the split test deciding its variant, handed in by InputMethodHelper.setServiceExperiment. */
class MultiShotCameraService {
    lateinit var multiShotCameraTest: MultiShotCameraTest
}
