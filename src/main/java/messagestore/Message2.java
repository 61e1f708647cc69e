package messagestore;

import java.util.List;

/**
 * A message of a message thread as it is sent: the notes and notebooks attached to it.
 */
public class Message2 {
    private List<MessageAttachment> attachments;

    public List<MessageAttachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<MessageAttachment> attachments) {
        this.attachments = attachments;
    }

    /** Whether attachments were set (an empty list counts as set). */
    public boolean isSetAttachments() {
        return attachments != null;
    }
}
