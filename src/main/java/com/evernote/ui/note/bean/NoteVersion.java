package com.evernote.ui.note.bean;

import com.evernote.android.ce.event.UserInfo;

import java.io.Serializable;
import java.util.List;

/**
 * One saved version of a note in its history: when it was saved (ts, ms), the guid of its content
 * snapshot, who edited it, and desc, a JSON {@link Desc} set when the version came from a restore.
 */
public class NoteVersion implements Serializable {

    private long ts;
    private String snapshot;
    private String desc;
    private List<UserInfo> userInfos;

    public long getTs() {
        return ts;
    }

    public String getSnapshot() {
        return snapshot;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public List<UserInfo> getUserInfos() {
        return userInfos;
    }

    /** What a restore wrote into desc: the kind of change and the ts of the version restored from. */
    public static class Desc {
        private long ts;
        private String type;

        public long getTs() {
            return ts;
        }

        public void setTs(long ts) {
            this.ts = ts;
        }

        public void setType(String type) {
            this.type = type;
        }
    }
}
