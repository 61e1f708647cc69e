/*
 * The plan values that a group attribute can match in getPlanType.
 */
package abtest

enum class PlanType(val plan:String) {
    PLAN_A("A"),
    PLAN_B("B");

    companion object
}
