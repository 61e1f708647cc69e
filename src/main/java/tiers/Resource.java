/*
 * Holds one note attachment's identifiers, three nested data blocks, a MIME string, three 16-bit
 * sizes, a flag, a sequence number and an attributes struct, and moves it to and from a Thrift
 * protocol stream. read consumes tagged fields until a stop marker, filling the member for each
 * known id and type and skipping everything else. write emits only the fields that count as
 * present, in ascending id order, then the stop marker. Reference members count as present when
 * non-null, while the five primitives use flags in __isset_vector that their setters raise. equals
 * and hashCode use that same notion of presence, so an unset number never matches a set one, even
 * one holding zero.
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
 * A file attached to a note: its data, type, size on screen and attributes.
 * Wire form: binary-protocol struct, fields numbered 1.. in the order declared here.
 */
public class Resource implements TBase<Resource>, java.io.Serializable {
    private static final TStruct STRUCT_DESC = new TStruct("Resource");
    /**
     * Each descriptor pairs a wire type code with a field id and is used as the header in write;
     * read repeats the same ids and codes as literals in its switch, so a change here must be
     * mirrored there or the field will be skipped on read.
     */
    private static final TField GUID_FIELD = new TField("guid", (byte) 11, (short) 1);
    private static final TField NOTEGUID_FIELD = new TField("noteGuid", (byte) 11, (short) 2);
    private static final TField DATA_FIELD = new TField("data", (byte) 12, (short) 3);
    private static final TField MIME_FIELD = new TField("mime", (byte) 11, (short) 4);
    private static final TField WIDTH_FIELD = new TField("width", (byte) 6, (short) 5);
    private static final TField HEIGHT_FIELD = new TField("height", (byte) 6, (short) 6);
    private static final TField DURATION_FIELD = new TField("duration", (byte) 6, (short) 7);
    private static final TField ACTIVE_FIELD = new TField("active", (byte) 2, (short) 8);
    private static final TField RECOGNITION_FIELD = new TField("recognition", (byte) 12, (short) 9);
    private static final TField ATTRIBUTES_FIELD = new TField("attributes", (byte) 12, (short) 10);
    private static final TField UPDATESEQUENCENUM_FIELD = new TField("updateSequenceNum", (byte) 8, (short) 11);
    private static final TField ALTERNATEDATA_FIELD = new TField("alternateData", (byte) 12, (short) 12);
    /**
     * Presence flags for the primitives: index 0 width, 1 height, 2 duration, 3 active, 4
     * updateSequenceNum. A short or int cannot be null, so without these a width of 0 could not be
     * told apart from an absent width; a new primitive field needs a larger array and its own
     * index.
     */
    private final boolean[] __isset_vector = new boolean[5];
    /**
     * Reference members carry their own presence: null means absent, and no flag slot is used for
     * them.
     */
    private String guid;
    private String noteGuid;
    private ResourceData data;
    private String mime;
    private short width;
    private short height;
    private short duration;
    private boolean active;
    private ResourceData recognition;
    private ResourceAttributes attributes;
    private int updateSequenceNum;
    private ResourceData alternateData;

    /**
     * A fresh instance has every reference null and every flag false, so writing it emits only the
     * struct framing and the stop marker.
     */
    public Resource() {
    }

    public String getGuid() {
        return this.guid;
    }

    /**
     * Passing null here also marks guid absent, since isSetGuid is just a null check.
     */
    public void setGuid(String guid) {
        this.guid = guid;
    }

    public boolean isSetGuid() {
        return this.guid != null;
    }

    /**
     * Only false has an effect; true cannot make a null guid present, because a reference field
     * becomes present only by receiving a non-null value. The other reference fields' IsSet
     * setters follow the same rule.
     */
    public void setGuidIsSet(boolean value) {
        if (!value) {
            this.guid = null;
        }
    }

    public String getNoteGuid() {
        return this.noteGuid;
    }

    public void setNoteGuid(String noteGuid) {
        this.noteGuid = noteGuid;
    }

    public boolean isSetNoteGuid() {
        return this.noteGuid != null;
    }

    public void setNoteGuidIsSet(boolean value) {
        if (!value) {
            this.noteGuid = null;
        }
    }

    public ResourceData getData() {
        return this.data;
    }

    public void setData(ResourceData data) {
        this.data = data;
    }

    public boolean isSetData() {
        return this.data != null;
    }

    public void setDataIsSet(boolean value) {
        if (!value) {
            this.data = null;
        }
    }

    public String getMime() {
        return this.mime;
    }

    public void setMime(String mime) {
        this.mime = mime;
    }

    public boolean isSetMime() {
        return this.mime != null;
    }

    public void setMimeIsSet(boolean value) {
        if (!value) {
            this.mime = null;
        }
    }

    public short getWidth() {
        return this.width;
    }

    /**
     * The flag is raised for every value, including 0, so setWidth((short) 0) makes write emit
     * width as 0 rather than omit it.
     */
    public void setWidth(short width) {
        this.width = width;
        __isset_vector[0] = true;
    }

    public boolean isSetWidth() {
        return __isset_vector[0];
    }

    /**
     * Clearing the flag leaves the stored number in place: getWidth still returns it, but write
     * omits it and equals ignores it. Passing true without a prior setWidth marks the current
     * number, 0 on a fresh instance, as present.
     */
    public void setWidthIsSet(boolean value) {
        __isset_vector[0] = value;
    }

    public short getHeight() {
        return this.height;
    }

    public void setHeight(short height) {
        this.height = height;
        __isset_vector[1] = true;
    }

    public boolean isSetHeight() {
        return __isset_vector[1];
    }

    public void setHeightIsSet(boolean value) {
        __isset_vector[1] = value;
    }

    public short getDuration() {
        return this.duration;
    }

    public void setDuration(short duration) {
        this.duration = duration;
        __isset_vector[2] = true;
    }

    public boolean isSetDuration() {
        return __isset_vector[2];
    }

    public void setDurationIsSet(boolean value) {
        __isset_vector[2] = value;
    }

    /**
     * Returns false both when active is unset and when it was set to false; only isSetActive tells
     * the two apart.
     */
    public boolean isActive() {
        return this.active;
    }

    public void setActive(boolean active) {
        this.active = active;
        __isset_vector[3] = true;
    }

    public boolean isSetActive() {
        return __isset_vector[3];
    }

    public void setActiveIsSet(boolean value) {
        __isset_vector[3] = value;
    }

    public ResourceData getRecognition() {
        return this.recognition;
    }

    public void setRecognition(ResourceData recognition) {
        this.recognition = recognition;
    }

    public boolean isSetRecognition() {
        return this.recognition != null;
    }

    public void setRecognitionIsSet(boolean value) {
        if (!value) {
            this.recognition = null;
        }
    }

    public ResourceAttributes getAttributes() {
        return this.attributes;
    }

    public void setAttributes(ResourceAttributes attributes) {
        this.attributes = attributes;
    }

    public boolean isSetAttributes() {
        return this.attributes != null;
    }

    public void setAttributesIsSet(boolean value) {
        if (!value) {
            this.attributes = null;
        }
    }

    public int getUpdateSequenceNum() {
        return this.updateSequenceNum;
    }

    /**
     * Uses the last flag slot, index 4; the 32-bit value is written with writeI32 and read back
     * only under type code 8.
     */
    public void setUpdateSequenceNum(int updateSequenceNum) {
        this.updateSequenceNum = updateSequenceNum;
        __isset_vector[4] = true;
    }

    public boolean isSetUpdateSequenceNum() {
        return __isset_vector[4];
    }

    public void setUpdateSequenceNumIsSet(boolean value) {
        __isset_vector[4] = value;
    }

    public ResourceData getAlternateData() {
        return this.alternateData;
    }

    public void setAlternateData(ResourceData alternateData) {
        this.alternateData = alternateData;
    }

    public boolean isSetAlternateData() {
        return this.alternateData != null;
    }

    public void setAlternateDataIsSet(boolean value) {
        if (!value) {
            this.alternateData = null;
        }
    }

    /**
     * Fields are not cleared before reading, so any field missing from the stream keeps its
     * earlier value and presence; reusing an instance can therefore mix old and new data. If an id
     * appears twice, the later occurrence wins.
     */
    @Override
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        // The loop ends only on a field header with type 0, which is what write's writeFieldStop
        // produces.
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == 0) {
                break;
            }
            // A known id whose type code doesn't match is passed to skip, which consumes the value
            // by its declared type so the next header is read from the right position. For
            // example, id 5 arriving with type 8 is read past, and width keeps its previous value
            // and flag. Integer.MAX_VALUE is the nesting depth handed to skip.
            switch (field.id) {
                case 1:
                    if (field.type == 11) {
                        this.guid = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 2:
                    if (field.type == 11) {
                        this.noteGuid = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 3:
                    if (field.type == 12) {
                        // A new ResourceData is built for each occurrence, replacing any earlier
                        // object rather than merging into it, and its own read consumes the nested
                        // struct through its end before control returns here.
                        this.data = new ResourceData();
                        this.data.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 4:
                    if (field.type == 11) {
                        this.mime = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 5:
                    if (field.type == 6) {
                        this.width = iprot.readI16();
                        // The flag is raised only after a successful read, so a mismatched or
                        // skipped field leaves presence unchanged.
                        __isset_vector[0] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 6:
                    if (field.type == 6) {
                        this.height = iprot.readI16();
                        __isset_vector[1] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 7:
                    if (field.type == 6) {
                        this.duration = iprot.readI16();
                        __isset_vector[2] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 8:
                    if (field.type == 2) {
                        this.active = iprot.readBool();
                        __isset_vector[3] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 9:
                    if (field.type == 12) {
                        this.recognition = new ResourceData();
                        this.recognition.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 10:
                    if (field.type == 12) {
                        this.attributes = new ResourceAttributes();
                        this.attributes.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 11:
                    if (field.type == 8) {
                        this.updateSequenceNum = iprot.readI32();
                        __isset_vector[4] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 12:
                    if (field.type == 12) {
                        this.alternateData = new ResourceData();
                        this.alternateData.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                // Ids outside 1 to 12, such as 13, are consumed and discarded, so extra fields in
                // the stream don't stop the rest from loading.
                default:
                    TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    break;
            }
            // Called after every field, skipped ones included, to keep the protocol's begin and
            // end calls paired.
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }

    /**
     * Fields go out in ascending id order, each nested struct written by its own write between the
     * field's begin and end. For example, with only mime set to "image/png" and width set to 640,
     * the output is struct begin, field 4 as a string, field 5 as an i16 holding 640, the stop
     * marker, and struct end.
     */
    @Override
    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        // Because inclusion depends on presence, an absent reference is never dereferenced; a null
        // data, for instance, never reaches data.write.
        if (isSetGuid()) {
            oprot.writeFieldBegin(GUID_FIELD);
            oprot.writeString(this.guid);
            oprot.writeFieldEnd();
        }
        if (isSetNoteGuid()) {
            oprot.writeFieldBegin(NOTEGUID_FIELD);
            oprot.writeString(this.noteGuid);
            oprot.writeFieldEnd();
        }
        if (isSetData()) {
            oprot.writeFieldBegin(DATA_FIELD);
            this.data.write(oprot);
            oprot.writeFieldEnd();
        }
        if (isSetMime()) {
            oprot.writeFieldBegin(MIME_FIELD);
            oprot.writeString(this.mime);
            oprot.writeFieldEnd();
        }
        if (isSetWidth()) {
            oprot.writeFieldBegin(WIDTH_FIELD);
            oprot.writeI16(this.width);
            oprot.writeFieldEnd();
        }
        if (isSetHeight()) {
            oprot.writeFieldBegin(HEIGHT_FIELD);
            oprot.writeI16(this.height);
            oprot.writeFieldEnd();
        }
        if (isSetDuration()) {
            oprot.writeFieldBegin(DURATION_FIELD);
            oprot.writeI16(this.duration);
            oprot.writeFieldEnd();
        }
        if (isSetActive()) {
            oprot.writeFieldBegin(ACTIVE_FIELD);
            oprot.writeBool(this.active);
            oprot.writeFieldEnd();
        }
        if (isSetRecognition()) {
            oprot.writeFieldBegin(RECOGNITION_FIELD);
            this.recognition.write(oprot);
            oprot.writeFieldEnd();
        }
        if (isSetAttributes()) {
            oprot.writeFieldBegin(ATTRIBUTES_FIELD);
            this.attributes.write(oprot);
            oprot.writeFieldEnd();
        }
        if (isSetUpdateSequenceNum()) {
            oprot.writeFieldBegin(UPDATESEQUENCENUM_FIELD);
            oprot.writeI32(this.updateSequenceNum);
            oprot.writeFieldEnd();
        }
        if (isSetAlternateData()) {
            oprot.writeFieldBegin(ALTERNATEDATA_FIELD);
            this.alternateData.write(oprot);
            oprot.writeFieldEnd();
        }
        // The stop marker is what read's loop waits for; without it a reader would treat whatever
        // bytes follow as another field header.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /**
     * Each field must have the same presence on both sides and, where present, the same value:
     * references by Objects.equals, which defers to the nested classes' own equals, and primitives
     * by ==. A stored primitive that isn't flagged is ignored. So an instance with width set to 0
     * differs from a fresh one, even though getWidth returns 0 on both.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Resource)) {
            return false;
        }
        Resource that = (Resource) other;
        // For reference fields, presence is the same thing as being non-null, so the presence test
        // plus Objects.equals amounts to Objects.equals alone; the line keeps the same shape as
        // the primitive checks.
        if (isSetGuid() != that.isSetGuid() || (isSetGuid() && !(Objects.equals(this.guid, that.guid)))) {
            return false;
        }
        if (isSetNoteGuid() != that.isSetNoteGuid() || (isSetNoteGuid() && !(Objects.equals(this.noteGuid, that.noteGuid)))) {
            return false;
        }
        if (isSetData() != that.isSetData() || (isSetData() && !(Objects.equals(this.data, that.data)))) {
            return false;
        }
        if (isSetMime() != that.isSetMime() || (isSetMime() && !(Objects.equals(this.mime, that.mime)))) {
            return false;
        }
        if (isSetWidth() != that.isSetWidth() || (isSetWidth() && !(this.width == that.width))) {
            return false;
        }
        if (isSetHeight() != that.isSetHeight() || (isSetHeight() && !(this.height == that.height))) {
            return false;
        }
        if (isSetDuration() != that.isSetDuration() || (isSetDuration() && !(this.duration == that.duration))) {
            return false;
        }
        if (isSetActive() != that.isSetActive() || (isSetActive() && !(this.active == that.active))) {
            return false;
        }
        if (isSetRecognition() != that.isSetRecognition() || (isSetRecognition() && !(Objects.equals(this.recognition, that.recognition)))) {
            return false;
        }
        if (isSetAttributes() != that.isSetAttributes() || (isSetAttributes() && !(Objects.equals(this.attributes, that.attributes)))) {
            return false;
        }
        if (isSetUpdateSequenceNum() != that.isSetUpdateSequenceNum() || (isSetUpdateSequenceNum() && !(this.updateSequenceNum == that.updateSequenceNum))) {
            return false;
        }
        if (isSetAlternateData() != that.isSetAlternateData() || (isSetAlternateData() && !(Objects.equals(this.alternateData, that.alternateData)))) {
            return false;
        }
        return true;
    }

    /**
     * Unset primitives contribute null instead of their stored value, matching equals ignoring
     * them. For example, an instance where setWidth((short) 7) was followed by
     * setWidthIsSet(false) hashes like a fresh one. Set primitives are boxed, and references are
     * hashed directly because null already means absent.
     */
    @Override
    public int hashCode() {
        return Objects.hash(guid, noteGuid, data, mime, isSetWidth() ? width : null, isSetHeight() ? height : null, isSetDuration() ? duration : null, isSetActive() ? active : null, recognition, attributes, isSetUpdateSequenceNum() ? updateSequenceNum : null, alternateData);
    }
}
