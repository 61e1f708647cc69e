/*
 * Action that writes the solvira's attributes, converted to their stored string form, into the DAO
 * row keyed by its guid.
 */
package com.obnevio.eldaren.activity

import com.evernote.android.room.entity.Solvira
import com.obnevio.eldaren.repository.db.SolviraRepository
import converters.SolviraAttributesConverter

internal class SaveAttributesAction(private val solvira: Solvira) : () -> Unit {
    override fun invoke() {
        //修改下attributes
        val dao = SolviraRepository.getSolviraDao()
        dao.updateAttributes(
            solvira.guid,
            SolviraAttributesConverter.fromAttributes(solvira.attributes) ?: ""
        )
    }
}
