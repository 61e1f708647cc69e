/*
 * Decodes one of two Thrift result layouts, chosen by the tag given at construction, into a shared
 * set of package-visible fields. Tags 0 and 1 read a ConflictInfo payload under id 0 with
 * UserException, ErrorDetail and NotFoundException under ids 1, 2 and 3. Tag 2 reads a
 * FallbackPayload under id 0 and swaps the last two, putting NotFoundException at id 2 and
 * ErrorDetail at id 3. The payload lands in the untyped value field, and the static accessors cast
 * it back to the type the tag implies.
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
import tiers.FallbackPayload;

class TaggedUnion {
    /**
     * Holds a ConflictInfo or a FallbackPayload depending on tag, or null when id 0 was absent
     * from the stream.
     */
    Object value;
    UserException userException;
    ErrorDetail errorDetail;
    NotFoundException notFoundException;
    // Selects which result layout read2 expects.
    public int tag;

    public TaggedUnion(Object context, int tag) {
        this.tag = tag;
        // Only 1 and 2 survive as given; any other value, such as 7 or -1, collapses to 0, which
        // read2 treats the same as 1.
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
     * This and access$6300 cast value to ConflictInfo without checking, so they fit instances read
     * with tag 0 or 1; on a tag-2 instance the cast throws ClassCastException, and a null value is
     * returned as null.
     */
    static ConflictInfo access$5900(TaggedUnion union) {
        return (ConflictInfo) union.value;
    }

    static ConflictInfo access$6300(TaggedUnion union) {
        return (ConflictInfo) union.value;
    }

    /**
     * Matches the tag-2 layout; on an instance read with tag 0 or 1 the stored ConflictInfo fails
     * this cast.
     */
    static FallbackPayload access$6700(TaggedUnion union) {
        return (FallbackPayload) union.value;
    }

    public void read2(TProtocol iprot) {
        try {
            // The tag is read at call time, so assigning the public tag field after construction
            // changes which layout is parsed.
            switch (this.tag) {
                case 0:
                case 1:
                    Objects.requireNonNull(iprot);
                    while (true) {
                        TField field = iprot.readFieldBegin();
                        // A type-0 header is the stop marker and the only exit from this loop
                        // other than an exception.
                        if (field.type == 0) {
                            return;
                        }
                        switch (field.id) {
                            case 0:
                                if (field.type == 12) {
                                    // The payload is assigned before it is read, so an error
                                    // partway through leaves value holding a partly filled
                                    // ConflictInfo.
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
                                    this.value = new FallbackPayload();
                                    ((FallbackPayload) this.value).read(iprot);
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
                                // In this layout id 2 carries NotFoundException rather than
                                // ErrorDetail as in the tag 0 and 1 layout, so the same stream
                                // fills opposite fields depending on the tag.
                                if (field.type == 12) {
                                    this.notFoundException = new NotFoundException();
                                    this.notFoundException.read(iprot);
                                    break;
                                }
                                TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                                break;
                            case 3:
                                if (field.type == 12) {
                                    this.errorDetail = new ErrorDetail();
                                    this.errorDetail.read(iprot);
                                    break;
                                }
                                TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                                break;
                            default:
                                TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                                break;
                        }
                    }
            }
        } catch (Throwable thrown) {
            // sneakyThrow throws before it can return; this throw keyword only gives the compiler
            // a terminating statement.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked protocol exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the caught Throwable, checked or not, reaches the
        // caller of read2 unchanged.
        throw (T) thrown;
    }
}
