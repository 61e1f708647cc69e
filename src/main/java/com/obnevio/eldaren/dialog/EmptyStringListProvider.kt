/*
 * Returns a fresh empty ArrayList of strings on every invocation.
 */
package com.obnevio.eldaren.dialog

private object EmptyStringListProvider : Function0<ArrayList<String>> {
    override fun invoke(): ArrayList<String> {
        return ArrayList()
    }
}
