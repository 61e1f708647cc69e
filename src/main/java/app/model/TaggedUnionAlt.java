/*
 * Decodes one of two Thrift result layouts, selected by the construction tag, into shared
 * package-visible fields. Tags 0 and 1 read a ConflictInfo payload under id 0, while tag 2 reads
 * an AltPayload there; in both layouts ids 1, 2 and 3 carry UserException, ErrorDetail and
 * NotFoundException. The payload is kept in the untyped value field and recovered through static
 * casting accessors. read4 lets any error from the stream, including TException, escape although
 * it declares none.
 */
package app.model;

import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import tiers.ErrorDetail;
import tiers.NotFoundException;
import tiers.UserException;
import java.util.Objects;
import tiers.ConflictInfo;

class TaggedUnionAlt {
    /**
     * Holds a ConflictInfo after tag 0 or 1, an AltPayload after tag 2, or null if id 0 never
     * arrived.
     */
    Object value;
    UserException userException;
    ErrorDetail errorDetail;
    NotFoundException notFoundException;
    // Selects which result layout read4 expects.
    public int tag;

    public TaggedUnionAlt(Object context, int tag) {
        this.tag = tag;
        // Values other than 1 and 2 become 0; for example tag 5 gives 0, and read4 handles 0
        // exactly like 1.
        switch (tag) {
            case 1:
                this.tag = 1;
                return;
            case 2:
                this.tag = 2;
                return;
            default:
                this.tag = 0;
                return;
        }
    }

    /**
     * Expects the tag-2 payload; on an instance read with tag 0 or 1 the ConflictInfo in value
     * fails this cast.
     */
    static AltPayload access$5900(TaggedUnionAlt union) {
        return (AltPayload) union.value;
    }

    /**
     * Both this and access$6700 cast to ConflictInfo and so fit instances read with tag 0 or 1; a
     * null value passes through as null.
     */
    static ConflictInfo access$6300(TaggedUnionAlt union) {
        return (ConflictInfo) union.value;
    }

    static ConflictInfo access$6700(TaggedUnionAlt union) {
        return (ConflictInfo) union.value;
    }

    public void read4(TProtocol iprot) {
        try {
            // The tag is read here at call time, so assigning the public tag field after
            // construction switches which layout is parsed.
            switch (this.tag) {
                case 0:
                case 1:
                    Objects.requireNonNull(iprot);
                    while (true) {
                        TField field = iprot.readFieldBegin();
                        // Only the type-0 stop header ends the loop normally; fields may arrive in
                        // any order before it.
                        if (field.type == 0) {
                            return;
                        }
                        switch (field.id) {
                            case 0:
                                if (field.type == 12) {
                                    this.value = new ConflictInfo();
                                    ((ConflictInfo) this.value).read(iprot);
                                    break;
                                }
                                TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                                break;
                            case 1:
                                if (field.type == 12) {
                                    this.userException = new UserException();
                                    this.userException.read(iprot);
                                    break;
                                }
                                TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                                break;
                            case 2:
                                if (field.type == 12) {
                                    this.errorDetail = new ErrorDetail();
                                    this.errorDetail.read(iprot);
                                    break;
                                }
                                TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                                break;
                            case 3:
                                if (field.type == 12) {
                                    this.notFoundException = new NotFoundException();
                                    this.notFoundException.read(iprot);
                                    break;
                                }
                                TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                                break;
                            default:
                                TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                                break;
                        }
                    }
                default:
                    Objects.requireNonNull(iprot);
                    while (true) {
                        TField field = iprot.readFieldBegin();
                        if (field.type == 0) {
                            return;
                        }
                        switch (field.id) {
                            case 0:
                                if (field.type == 12) {
                                    // Id 0 is the only id that differs from the other branch; the
                                    // AltPayload is assigned before it is read, so an error midway
                                    // leaves a partly filled object in value.
                                    this.value = new AltPayload();
                                    ((AltPayload) this.value).read(iprot);
                                    break;
                                }
                                TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                                break;
                            case 1:
                                if (field.type == 12) {
                                    this.userException = new UserException();
                                    this.userException.read(iprot);
                                    break;
                                }
                                TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                                break;
                            case 2:
                                if (field.type == 12) {
                                    this.errorDetail = new ErrorDetail();
                                    this.errorDetail.read(iprot);
                                    break;
                                }
                                TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                                break;
                            case 3:
                                if (field.type == 12) {
                                    this.notFoundException = new NotFoundException();
                                    this.notFoundException.read(iprot);
                                    break;
                                }
                                TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                                break;
                            // Ids outside 0 to 3 are skipped by their type so later headers stay
                            // aligned.
                            default:
                                TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                                break;
                        }
                    }
            }
        } catch (Throwable thrown) {
            // sneakyThrow always throws, so this throw statement never runs; it only tells the
            // compiler the method ends here.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked protocol exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because T is erased, the cast performs no check and the caught Throwable escapes
        // unchanged, including a TException despite the missing throws clause.
        throw (T) thrown;
    }
}
