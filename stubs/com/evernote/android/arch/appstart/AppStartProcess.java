// Stand-in for the maker's android arch app-start library's AppStartProcess: the started app process that a
// component belongs to, by its AppProcess (here always the main one; the manifest declares no other process).
package com.evernote.android.arch.appstart;

public class AppStartProcess {
    private final AppProcess process;

    public AppStartProcess(AppProcess process) {
        this.process = process;
    }

    public AppProcess getProcess() {
        return process;
    }
}
