package model.enums;

/** Who made a knowledge-graph link; {@link #getType()} is the edge_type stored with the edge. */
public enum SourceKind {
    USER(1),
    SYSTEM_RECOMMEND(2);

    private final int type;

    SourceKind(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
