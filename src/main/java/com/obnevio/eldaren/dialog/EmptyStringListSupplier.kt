/*
 * Each call creates a separate empty string ArrayList; none is shared.
 */
package com.obnevio.eldaren.dialog

private object EmptyStringListSupplier : Function0<ArrayList<String>> {
    override fun invoke(): ArrayList<String> {
        return ArrayList()
    }
}
