// Stand-in for android-job's JobApi: the scheduling back ends that JobConfig can switch on or off.
package com.evernote.android.job;

public enum JobApi { WORK_MANAGER, V_26, V_24, V_21, V_19, V_14, GCM }
