package com.evernote.ui.landing

/**
 * Handed to [RegistrationFragment.onEmailValidationFailed]: the source of the dialog a page shows
 * when the email it was given does not validate.
 */
interface DialogProducer
