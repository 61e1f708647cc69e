/*
 * Acts as the dialog's selection callback: hands the picked option to the dialog's onSelect, then
 * closes the dialog.
 */
package com.obnevio.eldaren.popup

internal class WidgetSettingChooseDialogAction(
    private val dialog: WidgetSettingChooseDialog,
    private val chooseList: ArrayList<WidgetSettingChooseOption>
) : (WidgetSettingChooseOption) -> Unit {
    /**
     * onSelect runs before dismiss, while the dialog is still showing.
     */
    override fun invoke(option: WidgetSettingChooseOption) {
        dialog.onSelect.invoke(option)
        dialog.dismiss()
    }
}
