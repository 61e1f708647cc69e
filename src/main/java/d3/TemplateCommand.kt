/*
 * Commands for the template page; each names a script function and the window object holding it,
 * superTemplate unless set otherwise.
 */
package d3

sealed class TemplateCommand(name: String, val bridgeName: String = "superTemplate") :
    CeCommandName<TemplateMessage>(name) {
        //TemplateCommand
    object ApplyTemplatesFinished : TemplateCommand("applyTemplatesFinished")

    object UpdateAccountType : TemplateCommand("updateAccountType")

    object HandleBackward : TemplateCommand("handleBackward")

    /**
     * These two are called through window.EN instead of superTemplate.
     */
    object ResolveDeleteTemplate : TemplateCommand("resolveDeleteTemplate", "EN")

    object ResolveUpdateTemplate : TemplateCommand("resolveUpdateTemplate", "EN")

    object UnlockTemplate : TemplateCommand("unlockTemplate")

    object UpdateMaterialVipStatus : TemplateCommand("updateMaterialVipStatus")
}
