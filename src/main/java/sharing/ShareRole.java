package sharing;

/**
 * The user's role in a shared space; {@link #getRole()} is the number the space API uses. Owners
 * and managers edit; MEMBER_READ members only read.
 */
public enum ShareRole {
    ROLE_NONE(0),
    OWNER(1),
    MANAGER(2),
    MANAGER_CONTENT(3),
    MEMBER_READ(4);

    private final int role;

    ShareRole(int role) {
        this.role = role;
    }

    public int getRole() {
        return role;
    }

    /** The role with this number; ROLE_NONE for an unknown one. */
    public static ShareRole valueOf(int role) {
        for (ShareRole r : values()) {
            if (r.role == role) {
                return r;
            }
        }
        return ROLE_NONE;
    }
}
