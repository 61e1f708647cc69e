package org.bouncycastle.asn1

/**
 * The program's own writer of strings (not a library class: the shrinker put it in this package
 * under a short name). Each write call appends one string; toString gives all written so far.
 */
class StringCollector {
    private val written = StringBuilder()

    fun write(s: String) {
        written.append(s)
    }

    override fun toString(): String = written.toString()
}
