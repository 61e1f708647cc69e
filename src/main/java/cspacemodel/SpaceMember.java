package cspacemodel;

/** A member of a co-space as its member list shows it: name, avatar and role (sharing.ShareRole numbers). */
public class SpaceMember {
    private final String userId;
    private final String displayName;
    private final String avatarUrl;
    private final Integer role;

    public SpaceMember(String userId, String displayName, String avatarUrl, Integer role) {
        this.userId = userId;
        this.displayName = displayName;
        this.avatarUrl = avatarUrl;
        this.role = role;
    }

    public String getUserId() {
        return userId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public Integer getRole() {
        return role;
    }
}
