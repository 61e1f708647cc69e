/*
 * Pairs each service with one ServiceEnvironment; ServerTypeResolver scans values() in declaration
 * order and returns the first entry whose environment's service host matches the account's host,
 * ignoring case.
 */
package server

import d2.ServiceEnvironment

/** The service an account is on, by the environment whose host it uses. */
enum class ServerType(val environment: ServiceEnvironment) {
    /**
     * Declaration order decides ties: an earlier entry wins over a later one with the same host.
     */
    TPA(ServiceEnvironment.PROD),
    InnoBlock(ServiceEnvironment.STAGE),
    Bootstrap(ServiceEnvironment.PROD_YX),
    POC(ServiceEnvironment.STAGE_YX),
    POC_1(ServiceEnvironment.STAGE1_YX),
    POC_2(ServiceEnvironment.STAGE2_YX),
    POC_3(ServiceEnvironment.STAGE3_YX),
    POC_4(ServiceEnvironment.STAGE4_YX),
    POC_5(ServiceEnvironment.STAGE5_YX),
    POC_6(ServiceEnvironment.STAGE6_YX),
    POC_7(ServiceEnvironment.STAGE7_YX),
    POC_8(ServiceEnvironment.STAGE8_YX),
    POC_9(ServiceEnvironment.STAGE9_YX),
    POC_10(ServiceEnvironment.STAGE10_YX),
    POC_11(ServiceEnvironment.STAGE11_YX)
}
