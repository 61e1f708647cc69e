/*
 * Names two test groups, each carrying its group-name string.
 */
package app.collect

enum class TestGroup(val groupName: String) {
    A_CONTROL("A_Control"),

    B_BACKWARDS_SCAN("B_BackwardsScan");


}
