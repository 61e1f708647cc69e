package material

/** Material search entry point; results go to the presenter's MaterialSearchListener. */
interface MaterialSearch {
    fun search(keyword: String)
}
