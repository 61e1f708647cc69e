/*
 * Deployment environments the client can target, each tied to the host name its service requests
 * go to.
 */
package d2

enum class ServiceEnvironment(val serviceHost: String) {
    PROD("www.notes.example"), STAGE("stage.notes.example"), PREPROD("app.preprod.notes.example"),

    /**
     * The _YX group covers production and staging on a second domain, with stages numbered 1 to 11
     * plus one unnumbered stage.
     */
    PROD_YX("app.notes-cn.example"), STAGE_YX("stage.notes-cn.example"), STAGE1_YX(
        "stage-1.notes-cn.example"
    ),
    STAGE2_YX("stage-2.notes-cn.example"), STAGE3_YX("stage-3.notes-cn.example"), STAGE4_YX(
        "stage-4.notes-cn.example"
    ),
    STAGE5_YX("stage-5.notes-cn.example"), STAGE6_YX("stage-6.notes-cn.example"), STAGE7_YX(
        "stage-7.notes-cn.example"
    ),
    STAGE8_YX("stage-8.notes-cn.example"), STAGE9_YX("stage-9.notes-cn.example"), STAGE10_YX(
        "stage-10.notes-cn.example"
    ),
    STAGE11_YX("stage-11.notes-cn.example")
}
