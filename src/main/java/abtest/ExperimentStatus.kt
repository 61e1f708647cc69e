/*
 * Status codes for an experiment, each constant wrapping the Int it is built with.
 */
package abtest

enum class ExperimentStatus(val status: Int) {
    /**
     * 还未获取到实验状态
     */
    EX_UNKNOWN(0),
    /**
     * 实验正常状态，所有用户都可以参与实验
     */
    NORMAL(1),
    /**
     * 实验已经获胜，所有用户不可以再参与实验，直接使用胜利者的核心功能和配置
     */
    WIN_GROUP(2),
    /**
     * 实验非可用状态， 所有用户不可以参与实验，均使用普通功能
     */
    NOT_AVAILABLE(3)
}
