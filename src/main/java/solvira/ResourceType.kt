/*
 * Pairs resource kinds with codes and labels; NO_LIMIT comes first but has code 6.
 */
package solvira

enum class ResourceType(val value:Int,val text: String){
    NO_LIMIT(6,"不限"),
    WEB_PAGE(0,"网页"),
    IMAGE(1,"图片"),
    VOICE(2,"音频"),
    VIDEO(3,"视频"),
    SHORTHAND(4,"速记"),
    FILE(5,"文件");

    companion object
}
