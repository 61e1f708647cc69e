package presence;

import com.evernote.ui.avatar.AvatarInfo;

import java.util.List;

/** Who is looking at one note right now. */
public class PresenceInfo {
    public final String noteGuid;
    public final List<AvatarInfo> viewers;

    public PresenceInfo(String noteGuid, List<AvatarInfo> viewers) {
        this.noteGuid = noteGuid;
        this.viewers = viewers;
    }
}
