/*
 * Holds a Thrift struct result with three optional nested structs: a user identity under id 1, a
 * user exception under id 2 and a not-found exception under id 3. A field counts as present only
 * when its reference is non-null, and equals and write both test presence through the isSet
 * methods. read fills fields from a protocol stream until the stop marker, and write emits only
 * the non-null fields followed by a stop byte. read does not clear fields first, so reading into a
 * reused instance keeps any field the stream omits.
 */
package app.model;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import tiers.NotFoundException;
import tiers.UserException;
import java.util.Objects;
import tiers.UserIdentity;

public class AuthResult implements TBase<AuthResult> {
    /**
     * Each descriptor carries the wire name, type 12 (Thrift struct) and field id that write emits
     * before the nested struct; the ids must match the cases in read.
     */
    private static final TField USER_IDENTITY_FIELD = new TField("userIdentity", (byte) 12, (short) 1);
    private static final TField USER_EXCEPTION_FIELD = new TField("userException", (byte) 12, (short) 2);
    private static final TField NOT_FOUND_EXCEPTION_FIELD = new TField("notFoundException", (byte) 12, (short) 3);
    private NotFoundException notFoundException;
    private UserException userException;
    private UserIdentity userIdentity;

    @Override
    public boolean equals(Object other) {
        // A null argument fails this instanceof test and yields false before the identity shortcut
        // is reached.
        if (!(other instanceof AuthResult)) {
            return false;
        }
        if (this == other) {
            return true;
        }
        AuthResult that = (AuthResult) other;
        boolean this_present_userIdentity = isSetUserIdentity();
        boolean that_present_userIdentity = that.isSetUserIdentity();
        // A field is compared only when at least one side has it: both absent counts as equal, one
        // present and one absent as unequal, and both present defers to the nested struct's
        // equals.
        if (this_present_userIdentity || that_present_userIdentity) {
            if (!(this_present_userIdentity && that_present_userIdentity) || !this.userIdentity.equals(that.userIdentity)) {
                return false;
            }
        }
        boolean this_present_userException = isSetUserException();
        boolean that_present_userException = that.isSetUserException();
        if (this_present_userException || that_present_userException) {
            if (!(this_present_userException && that_present_userException) || !this.userException.equals(that.userException)) {
                return false;
            }
        }
        boolean this_present_notFoundException = isSetNotFoundException();
        boolean that_present_notFoundException = that.isSetNotFoundException();
        if (this_present_notFoundException || that_present_notFoundException) {
            if (!(this_present_notFoundException && that_present_notFoundException) || !this.notFoundException.equals(that.notFoundException)) {
                return false;
            }
        }
        return true;
    }

    public NotFoundException getNotFoundException() {
        return this.notFoundException;
    }

    public UserException getUserException() {
        return this.userException;
    }

    public UserIdentity getUserIdentity() {
        return this.userIdentity;
    }

    public boolean isSetNotFoundException() {
        return this.notFoundException != null;
    }

    public boolean isSetUserException() {
        return this.userException != null;
    }

    public boolean isSetUserIdentity() {
        return this.userIdentity != null;
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        Objects.requireNonNull(iprot);
        while (true) {
            // Fields may arrive in any order; the loop dispatches on each header's id and ends
            // only at a type-0 stop header.
            TField field = iprot.readFieldBegin();
            if (field.type == 0) {
                return;
            }
            switch (field.id) {
                case 1:
                    // The id alone is not enough: if id 1 arrives with a non-struct type its bytes
                    // are skipped and userIdentity keeps its earlier value.
                    if (field.type == 12) {
                        this.userIdentity = new UserIdentity();
                        this.userIdentity.read(iprot);
                        break;
                    }
                    TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    break;
                case 2:
                    if (field.type == 12) {
                        this.userException = new UserException();
                        this.userException.read(iprot);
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
                // Unknown ids are skipped by their declared type so the stream stays aligned for
                // the next header.
                default:
                    TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    break;
            }
        }
    }

    public void setNotFoundException(NotFoundException val) {
        this.notFoundException = val;
    }

    /**
     * Passing true does nothing; a field counts as set only once a non-null value is assigned by
     * the setter or by read.
     */
    public void setNotFoundExceptionIsSet(boolean value) {
        if (!value) {
            this.notFoundException = null;
        }
    }

    public void setUserException(UserException val) {
        this.userException = val;
    }

    public void setUserExceptionIsSet(boolean value) {
        if (!value) {
            this.userException = null;
        }
    }

    public void setUserIdentity(UserIdentity val) {
        this.userIdentity = val;
    }

    public void setUserIdentityIsSet(boolean value) {
        if (!value) {
            this.userIdentity = null;
        }
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        // oprot must be a TBinaryProtocol, because the closing stop byte is written through a cast
        // to that class.
        Objects.requireNonNull(oprot);
        // Fields go out in id order 1, 2, 3, and every non-null field is written, so an instance
        // holding both an identity and an exception serializes both.
        if (isSetUserIdentity()) {
            oprot.writeFieldBegin(USER_IDENTITY_FIELD);
            this.userIdentity.write(oprot);
        }
        if (isSetUserException()) {
            oprot.writeFieldBegin(USER_EXCEPTION_FIELD);
            this.userException.write(oprot);
        }
        if (isSetNotFoundException()) {
            oprot.writeFieldBegin(NOT_FOUND_EXCEPTION_FIELD);
            this.notFoundException.write(oprot);
        }
        // Field stop marker
        ((TBinaryProtocol) oprot).writeByte((byte) 0);
    }

    @Override
    public int hashCode() {
        // Returns the same constant for every instance, which stays consistent with equals because
        // equal objects then always share a hash code.
        return 0;
    }
}
