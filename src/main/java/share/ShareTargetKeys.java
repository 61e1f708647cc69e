/*
 * Exposes the key string of each listed NoteType constant as a static field. Each value is
 * computed once when this class is initialized and cannot change afterwards.
 */
package share;

public class ShareTargetKeys {

    public static final String targetEvernote = NoteType.EVERNOTE.getKey();

    public static final String targetQMemo = NoteType.QMEMO.getKey();

    public static final String targetL = NoteType.l.getKey();

    public static final String targetM = NoteType.m.getKey();

    public static final String targetW = NoteType.w.getKey();

    public static final String targetU = NoteType.u.getKey();

    public static final String targetO = NoteType.o.getKey();

    public static final String targetP = NoteType.p.getKey();

    public static final String targetQ = NoteType.q.getKey();

    public static final String targetR = NoteType.r.getKey();

    public static final String targetS = NoteType.s.getKey();
}
