package registration

import logging.TaggedLogger

/** Log of the account registration and binding flows (WeChat sign-in, bind checks). */
object RegistrationState {
    @JvmField
    val logger: TaggedLogger = TaggedLogger.forName("RegistrationState")
}
