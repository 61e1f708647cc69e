/*
 * Builds the LaTeX symbol and formula data from JSON parsed with Gson. loadSpecialCharacters reads
 * a bundled asset list and attaches a drawable to each of its first forty entries by position, so
 * the asset's order ties each symbol to its picture. loadLatexCache reads a file into four lists
 * and returns them as a LatexCache, or null if any list is missing or empty, or if reading or
 * parsing fails.
 */
package com.obnevio.supernote.latex

import android.content.Context
import androidx.annotation.WorkerThread
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obnevio.eldaren.R
import com.obnevio.supernote.latex.bean.Latex
import com.obnevio.supernote.latex.bean.LatexCache
import com.obnevio.supernote.latex.bean.LatexMetadatas
import logging.Logger2
import java.io.File

object LatexLoader {
/**
 * Reads the whole asset on the calling thread and decodes it as UTF-8 before parsing it as a JSON
 * array.
 */
fun loadSpecialCharacters(context: Context): ArrayList<Latex> {
    val jsonString =
        context.assets.open("latex/special_characters.json").use {
            String(it.readBytes())
        }
    // The anonymous TypeToken subclass keeps the generic element type at runtime, so Gson builds
    // Latex objects rather than untyped maps.
    val type = object : TypeToken<ArrayList<Latex>>() {}.type
    val list = Gson().fromJson<ArrayList<Latex>>(jsonString, type)

    // set drawable
    list[0].imgResId = R.drawable.ic_latex_alpha
    list[1].imgResId = R.drawable.ic_latex_beta
    list[2].imgResId = R.drawable.ic_latex_gamma
    list[3].imgResId = R.drawable.ic_latex_delta
    list[4].imgResId = R.drawable.ic_latex_epsilon
    list[5].imgResId = R.drawable.ic_latex_varepsilon
    list[6].imgResId = R.drawable.ic_latex_zeta
    list[7].imgResId = R.drawable.ic_latex_eta
    list[8].imgResId = R.drawable.ic_latex_theta
    list[9].imgResId = R.drawable.ic_latex_vartheta
    list[10].imgResId = R.drawable.ic_latex_iota
    list[11].imgResId = R.drawable.ic_latex_kappa
    list[12].imgResId = R.drawable.ic_latex_lambda
    list[13].imgResId = R.drawable.ic_latex_mu
    list[14].imgResId = R.drawable.ic_latex_nu
    list[15].imgResId = R.drawable.ic_latex_xi
    list[16].imgResId = R.drawable.ic_latex_pi
    list[17].imgResId = R.drawable.ic_latex_varpi
    list[18].imgResId = R.drawable.ic_latex_rho
    list[19].imgResId = R.drawable.ic_latex_varrho
    list[20].imgResId = R.drawable.ic_latex_sigma
    list[21].imgResId = R.drawable.ic_latex_varsigma
    list[22].imgResId = R.drawable.ic_latex_tau
    list[23].imgResId = R.drawable.ic_latex_upsilon
    list[24].imgResId = R.drawable.ic_latex_phi
    list[25].imgResId = R.drawable.ic_latex_varphi
    list[26].imgResId = R.drawable.ic_latex_chi
    list[27].imgResId = R.drawable.ic_latex_psi
    list[28].imgResId = R.drawable.ic_latex_omega
    list[29].imgResId = R.drawable.ic_latex_gamma_b
    list[30].imgResId = R.drawable.ic_latex_delta_b
    list[31].imgResId = R.drawable.ic_latex_theta_b
    list[32].imgResId = R.drawable.ic_latex_lambda_b
    list[33].imgResId = R.drawable.ic_latex_xi_b
    list[34].imgResId = R.drawable.ic_latex_pi_b
    list[35].imgResId = R.drawable.ic_latex_sigma_b
    list[36].imgResId = R.drawable.ic_latex_upsilon_b
    list[37].imgResId = R.drawable.ic_latex_phi_b
    list[38].imgResId = R.drawable.ic_latex_psi_b
    list[39].imgResId = R.drawable.ic_latex_omega_b

    return list
}

/**
 * Reads the file synchronously, so call it off the main thread.
 */
@WorkerThread
fun loadLatexCache(file: File): LatexCache? {
    // runCatching is inline, so each return inside it leaves loadLatexCache directly; only a
    // thrown exception, such as a read failure or malformed JSON, reaches exceptionOrNull below.
    kotlin.runCatching {
        val jsonString = file.readText()
        val latex = Gson().fromJson<LatexMetadatas>(jsonString, LatexMetadatas::class.java)

        // Only the first operator group and its first metadata entry are used; a missing group,
        // entry or list counts the same as an empty one.
        val operatorList = latex.metadatas.firstOrNull {
            it.type == "operator"
        }?.metadata?.firstOrNull()?.latexs
        if (operatorList.isNullOrEmpty()) {
            // Logs only if Logger2 reports level 6 loggable, then returns null without checking
            // the remaining lists.
            if (Logger2.isLoggable(6, null)) {
                Logger2.log(6, null, null, "parse latex operator error")
            }
            return null
        }

        val logicalRelationList = latex.metadatas.firstOrNull {
            it.type == "logicalRelation"
        }?.metadata?.firstOrNull()?.latexs
        if (logicalRelationList.isNullOrEmpty()) {
            if (Logger2.isLoggable(6, null)) {
                Logger2.log(6, null, null, "parse latex relation symbol error")
            }
            return null
        }

        // Both formula lists come from the first commonFormula group, picked by entry name, so a
        // named entry found only in a later commonFormula group is missed.
        val mediumList = latex.metadatas.firstOrNull {
            it.type == "commonFormula"
        }?.metadata?.firstOrNull { it.name == "simple_function" }?.latexs
        if (mediumList.isNullOrEmpty()) {
            if (Logger2.isLoggable(6, null)) {
                Logger2.log(6, null, null, "parse latex medium formula error")
            }
            return null
        }

        val largeList = latex.metadatas.firstOrNull {
            it.type == "commonFormula"
        }?.metadata?.firstOrNull { it.name == "common_function" }?.latexs
        if (largeList.isNullOrEmpty()) {
            if (Logger2.isLoggable(6, null)) {
                Logger2.log(6, null, null, "parse latex large formula error")
            }
            return null
        }

        return LatexCache(operatorList, logicalRelationList, mediumList, largeList)
    }.exceptionOrNull()?.let {
        if (Logger2.isLoggable(6, null)) {
            Logger2.log(6, null, null, "parse latex json file error : $it")
        }
    }
    return null
}
}
