/*
 * Holds the outcome of opening a session: the note store client, user, error message and an extra
 * string. Equality, hashing and toString cover all five fields, including the private authToken
 * that the constructor leaves null.
 */
package com.evernote.client

import userstore.User

// user: the signed-in user the session was opened for (the user store's User)
class InitSessionResult(val session: NoteStoreClient?, val user: User?, authToken: String?, val errMessage: String?, val extra: String?) {

    // the token argument is not kept
    private val authToken: String? = null

    override fun equals(other: Any?): Boolean {
        return this === other || other is InitSessionResult && session == other.session && user == other.user && authToken == other.authToken && errMessage == other.errMessage && extra == other.extra
    }

    override fun hashCode(): Int {
        // Null fields add 0, so a result with every field null hashes to 0.
        var result = 31 * (session?.hashCode() ?: 0) + (user?.hashCode() ?: 0)
        result = 31 * result + (authToken?.hashCode() ?: 0)
        result = 31 * result + (errMessage?.hashCode() ?: 0)
        result = 31 * result + (extra?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "InitSessionResult(session=$session, user=$user, authToken=$authToken, errMessage=$errMessage, extra=$extra)"
    }
}
