package com.evernote.client

import ip.a_2
import mo.b_2

class FileHelperProvider(private val accountProvider: a_2<AbstractAccount>) : b_2<Any> {
    override fun get(): Any {
        // Looks up the account on every get(); the helper is not cached here.
        return accountProvider.get().fileHelper
    }
}
