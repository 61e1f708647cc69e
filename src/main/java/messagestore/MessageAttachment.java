package messagestore;

/** An item attached to a message: the guid of a note or notebook and which of the two it is. */
public class MessageAttachment {
    private String guid;
    private ContextType type;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public ContextType getType() {
        return type;
    }

    public void setType(ContextType type) {
        this.type = type;
    }
}
