/*
 * Lists the experiments fetchAllTests refreshes, each with the guid used in request bodies and
 * preference keys, and maps the stored group attribute to a PlanType.
 */
package abtest

enum class ExperimentId(val testGuid: String) {
    NONE("none"),
    MAIN_GUID_TEST_ID("145dcead-7f78-4666-8d54-5bf79af90726");

    /**
     * 经验证, 只有在确保对应的 experiment 已经获取成功的情况下，才可以使用才方法获取 planType。
     */
    fun getPlanType():PlanType?{
        val plan = AbTestManager.getGroupAttributes(this)?.get("group")
        PlanType.values().forEach {
            // Matching ignores case, so "a" gives PLAN_A; a missing group attribute or an unknown
            // value gives null.
            if(it.plan.equals(plan, true)){
                return it
            }
        }
        return null
    }
}
