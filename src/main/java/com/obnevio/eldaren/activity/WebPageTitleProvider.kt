package com.obnevio.eldaren.activity

internal class WebPageTitleProvider(
    private val activity: SolviraWebPageDetailActivity
) : () -> String {

    /**
     * Supplies the shown solvira's guid as the string.
     */
    override fun invoke(): String {
        return activity.solvira.guid
    }

}
