/*
 * Three audit states, each paired with a private integer code from 0 to 2.
 */
package com.obnevio.eldaren.bean

import androidx.annotation.Keep

@Keep
enum class AuditStatus(private val value: Int) {
    AUDIT_PENDING(0), AUDIT_PASS(1), AUDIT_FAIL(2);
}
