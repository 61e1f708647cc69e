/*
 * Holds an image URL with an optional pixel width and height, and moves it over a Thrift protocol.
 * The URL counts as present when non-null. Width and height are ints, so their presence lives in a
 * two-slot flag array. The setters, read, write, equals and hashCode all consult these flags,
 * which keeps a stored 0 distinct from an absent value.
 */
package tiers;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * An image of a related content item: its URL and size.
 * Wire form: binary-protocol struct, fields numbered 1.. in the order declared here.
 */
public class EvernoteComponents implements TBase<EvernoteComponents>, java.io.Serializable {
    private static final TStruct STRUCT_DESC = new TStruct("EvernoteComponents");
    private static final TField URL_FIELD = new TField("url", (byte) 11, (short) 1);
    private static final TField WIDTH_FIELD = new TField("width", (byte) 8, (short) 2);
    private static final TField HEIGHT_FIELD = new TField("height", (byte) 8, (short) 3);
    /**
     * Slot 0 marks width as present and slot 1 marks height; both start false.
     */
    private final boolean[] __isset_vector = new boolean[2];
    private String url;
    private int width;
    private int height;

    public EvernoteComponents() {
    }

    public String getUrl() {
        return this.url;
    }

    /**
     * Passing null makes the URL absent, so write leaves out field 1.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isSetUrl() {
        return this.url != null;
    }

    /**
     * Only false has an effect; true leaves a null URL absent, because presence is the URL itself.
     */
    public void setUrlIsSet(boolean value) {
        if (!value) {
            this.url = null;
        }
    }

    public int getWidth() {
        return this.width;
    }

    public void setWidth(int width) {
        this.width = width;
        __isset_vector[0] = true;
    }

    public boolean isSetWidth() {
        return __isset_vector[0];
    }

    /**
     * Clearing the flag keeps the stored width: getWidth still returns it, but write and equals
     * act as if it were missing. Setting the flag true on a fresh object marks 0 as a real width.
     */
    public void setWidthIsSet(boolean value) {
        __isset_vector[0] = value;
    }

    public int getHeight() {
        return this.height;
    }

    public void setHeight(int height) {
        this.height = height;
        __isset_vector[1] = true;
    }

    public boolean isSetHeight() {
        return __isset_vector[1];
    }

    public void setHeightIsSet(boolean value) {
        __isset_vector[1] = value;
    }

    /**
     * Reads into this object without resetting it, so fields missing from the stream keep their
     * earlier values; a field with the wrong wire type is skipped.
     */
    @Override
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == 0) {
                break;
            }
            switch (field.id) {
                case 1:
                    if (field.type == 11) {
                        this.url = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 2:
                    if (field.type == 8) {
                        this.width = iprot.readI32();
                        // Reading a width sets its flag just as setWidth does, so a received 0
                        // counts as present.
                        __isset_vector[0] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 3:
                    if (field.type == 8) {
                        this.height = iprot.readI32();
                        __isset_vector[1] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    break;
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }

    /**
     * Writes fields in id order, leaves out each absent one, then writes the stop field that the
     * reader waits for.
     */
    @Override
    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (isSetUrl()) {
            oprot.writeFieldBegin(URL_FIELD);
            oprot.writeString(this.url);
            oprot.writeFieldEnd();
        }
        if (isSetWidth()) {
            oprot.writeFieldBegin(WIDTH_FIELD);
            oprot.writeI32(this.width);
            oprot.writeFieldEnd();
        }
        if (isSetHeight()) {
            oprot.writeFieldBegin(HEIGHT_FIELD);
            oprot.writeI32(this.height);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof EvernoteComponents)) {
            return false;
        }
        EvernoteComponents that = (EvernoteComponents) other;
        if (isSetUrl() != that.isSetUrl() || (isSetUrl() && !(Objects.equals(this.url, that.url)))) {
            return false;
        }
        // Widths are compared only when both are set, so the stored value of an unset width never
        // matters.
        if (isSetWidth() != that.isSetWidth() || (isSetWidth() && !(this.width == that.width))) {
            return false;
        }
        if (isSetHeight() != that.isSetHeight() || (isSetHeight() && !(this.height == that.height))) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Unset ints hash as null, matching equals: an object with width 5 whose flag was then
        // cleared is equal to, and hashes like, one whose width was never set.
        return Objects.hash(url, isSetWidth() ? width : null, isSetHeight() ? height : null);
    }
}
