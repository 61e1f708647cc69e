/*
 * Wraps one mutable PaymentResultCode; @Keep stops shrinkers removing or renaming it.
 */
package com.obnevio.eldaren.bean

import androidx.annotation.Keep
import eldaren.model.PaymentResultCode

@Keep
data class UnSignAgreementResponse(var code: PaymentResultCode)
