package messagestore;

/**
 * An item attached to a message: the guid of a note or notebook, which of the two it is, its title
 * and the shard that holds it.
 */
public class MessageAttachment {
    private String guid;
    private ContextType type;
    private String title;
    private String shardId;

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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getShardId() {
        return shardId;
    }

    public void setShardId(String shardId) {
        this.shardId = shardId;
    }
}
