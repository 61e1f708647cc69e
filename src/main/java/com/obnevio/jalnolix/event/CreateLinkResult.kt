/*
 * Carries a single flag reporting whether creating a link succeeded.
 */
package com.obnevio.jalnolix.event

import androidx.annotation.Keep

@Keep
data class CreateLinkResult(val successful: Boolean)
