package restriction;

/**
 * The restriction bits of a co-space notebook (its restriction flags): what its quota no longer
 * allows.
 */
public final class RestrictionFlags {
    /** The notebook is read-only. */
    public static final int READ_ONLY = 1;
    /** Notes may not grow past the size limit. */
    public static final int NOTE_SIZE_LIMITED = 1 << 1;
    /** The upload allowance is used up. */
    public static final int UPLOAD_LIMITED = 1 << 2;
    /** The note count limit is reached. */
    public static final int NOTE_COUNT_LIMITED = 1 << 3;
    /** The space's quota is overdue. */
    public static final int QUOTA_LIMITED = 1 << 4;

    private RestrictionFlags() {
    }

    public static boolean hasRestriction(int flags) {
        return (flags & READ_ONLY) != 0;
    }

    public static boolean isNoteSizeLimited(int flags) {
        return (flags & NOTE_SIZE_LIMITED) != 0;
    }

    public static boolean isUploadLimited(int flags) {
        return (flags & UPLOAD_LIMITED) != 0;
    }

    public static boolean isNoteCountLimited(int flags) {
        return (flags & NOTE_COUNT_LIMITED) != 0;
    }

    public static boolean isQuotaLimited(int flags) {
        return (flags & QUOTA_LIMITED) != 0;
    }
}
