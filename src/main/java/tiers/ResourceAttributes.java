/*
 * Carries optional metadata for a resource, namely a URL string, a 64-bit time value, three
 * doubles, two camera strings, two flags, a recognition-type string, a file name and a nested
 * application-data struct, and moves it to and from a Thrift protocol stream. read takes tagged
 * fields until a stop marker, keeping those whose id and type match and skipping the rest. write
 * emits only present fields, in id order 1 to 12, then the stop marker. Strings and the nested
 * struct are present when non-null, while the long, the doubles and the booleans use six flags in
 * __isset_vector. hashCode adjusts the doubles and unset values so that instances equals accepts
 * as equal also hash alike.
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
 * Optional properties of a resource: source, time, place, camera, file name and app data.
 * Wire form: binary-protocol struct, fields numbered 1.. in the order declared here.
 */
public class ResourceAttributes implements TBase<ResourceAttributes>, java.io.Serializable {
    private static final TStruct STRUCT_DESC = new TStruct("ResourceAttributes");
    private static final TField SOURCEURL_FIELD = new TField("sourceURL", (byte) 11, (short) 1);
    /**
     * Type code 10 is the one read pairs with readI64 and write with writeI64, while the
     * coordinate descriptors use code 4, paired with readDouble and writeDouble; a mismatch
     * between these codes and read's literals causes the field to be skipped.
     */
    private static final TField TIMESTAMP_FIELD = new TField("timestamp", (byte) 10, (short) 2);
    private static final TField LATITUDE_FIELD = new TField("latitude", (byte) 4, (short) 3);
    private static final TField LONGITUDE_FIELD = new TField("longitude", (byte) 4, (short) 4);
    private static final TField ALTITUDE_FIELD = new TField("altitude", (byte) 4, (short) 5);
    private static final TField CAMERAMAKE_FIELD = new TField("cameraMake", (byte) 11, (short) 6);
    private static final TField CAMERAMODEL_FIELD = new TField("cameraModel", (byte) 11, (short) 7);
    private static final TField CLIENTWILLINDEX_FIELD = new TField("clientWillIndex", (byte) 2, (short) 8);
    private static final TField RECOTYPE_FIELD = new TField("recoType", (byte) 11, (short) 9);
    private static final TField FILENAME_FIELD = new TField("fileName", (byte) 11, (short) 10);
    private static final TField ATTACHMENT_FIELD = new TField("attachment", (byte) 2, (short) 11);
    private static final TField APPLICATIONDATA_FIELD = new TField("applicationData", (byte) 12, (short) 12);
    /**
     * Presence flags: index 0 timestamp, 1 latitude, 2 longitude, 3 altitude, 4 clientWillIndex, 5
     * attachment. A coordinate of 0.0 is an ordinary value, so only the flag tells a stored 0.0
     * from an absent one.
     */
    private final boolean[] __isset_vector = new boolean[6];
    private String sourceURL;
    private long timestamp;
    private double latitude;
    private double longitude;
    private double altitude;
    private String cameraMake;
    private String cameraModel;
    private boolean clientWillIndex;
    private String recoType;
    private String fileName;
    private boolean attachment;
    /**
     * Read and written through LazyMap's own read and write on the same protocol; like the
     * strings, it counts as present when non-null.
     */
    private LazyMap applicationData;

    /**
     * Starts with no field present, so write emits just the framing and the stop marker until a
     * setter or read fills something.
     */
    public ResourceAttributes() {
    }

    public String getSourceURL() {
        return this.sourceURL;
    }

    public void setSourceURL(String sourceURL) {
        this.sourceURL = sourceURL;
    }

    public boolean isSetSourceURL() {
        return this.sourceURL != null;
    }

    /**
     * Only false changes anything; true leaves a null sourceURL absent, and the same holds for the
     * other string fields and applicationData.
     */
    public void setSourceURLIsSet(boolean value) {
        if (!value) {
            this.sourceURL = null;
        }
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    /**
     * Any value raises the flag, 0 included, so setTimestamp(0L) makes write emit the field.
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        __isset_vector[0] = true;
    }

    public boolean isSetTimestamp() {
        return __isset_vector[0];
    }

    /**
     * Clearing the flag hides the value from write and equals without zeroing it; getTimestamp
     * still returns the old number.
     */
    public void setTimestampIsSet(boolean value) {
        __isset_vector[0] = value;
    }

    public double getLatitude() {
        return this.latitude;
    }

    /**
     * No range check is made, so any double, including NaN or values outside normal coordinate
     * bounds, is stored and flagged as present.
     */
    public void setLatitude(double latitude) {
        this.latitude = latitude;
        __isset_vector[1] = true;
    }

    public boolean isSetLatitude() {
        return __isset_vector[1];
    }

    public void setLatitudeIsSet(boolean value) {
        __isset_vector[1] = value;
    }

    public double getLongitude() {
        return this.longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
        __isset_vector[2] = true;
    }

    public boolean isSetLongitude() {
        return __isset_vector[2];
    }

    public void setLongitudeIsSet(boolean value) {
        __isset_vector[2] = value;
    }

    public double getAltitude() {
        return this.altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
        __isset_vector[3] = true;
    }

    public boolean isSetAltitude() {
        return __isset_vector[3];
    }

    public void setAltitudeIsSet(boolean value) {
        __isset_vector[3] = value;
    }

    public String getCameraMake() {
        return this.cameraMake;
    }

    public void setCameraMake(String cameraMake) {
        this.cameraMake = cameraMake;
    }

    public boolean isSetCameraMake() {
        return this.cameraMake != null;
    }

    public void setCameraMakeIsSet(boolean value) {
        if (!value) {
            this.cameraMake = null;
        }
    }

    public String getCameraModel() {
        return this.cameraModel;
    }

    public void setCameraModel(String cameraModel) {
        this.cameraModel = cameraModel;
    }

    public boolean isSetCameraModel() {
        return this.cameraModel != null;
    }

    public void setCameraModelIsSet(boolean value) {
        if (!value) {
            this.cameraModel = null;
        }
    }

    public boolean isClientWillIndex() {
        return this.clientWillIndex;
    }

    /**
     * isClientWillIndex returns false both when unset and when set to false; isSetClientWillIndex
     * separates the two cases. The attachment flag behaves the same way.
     */
    public void setClientWillIndex(boolean clientWillIndex) {
        this.clientWillIndex = clientWillIndex;
        __isset_vector[4] = true;
    }

    public boolean isSetClientWillIndex() {
        return __isset_vector[4];
    }

    public void setClientWillIndexIsSet(boolean value) {
        __isset_vector[4] = value;
    }

    public String getRecoType() {
        return this.recoType;
    }

    public void setRecoType(String recoType) {
        this.recoType = recoType;
    }

    public boolean isSetRecoType() {
        return this.recoType != null;
    }

    public void setRecoTypeIsSet(boolean value) {
        if (!value) {
            this.recoType = null;
        }
    }

    public String getFileName() {
        return this.fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public boolean isSetFileName() {
        return this.fileName != null;
    }

    public void setFileNameIsSet(boolean value) {
        if (!value) {
            this.fileName = null;
        }
    }

    public boolean isAttachment() {
        return this.attachment;
    }

    public void setAttachment(boolean attachment) {
        this.attachment = attachment;
        __isset_vector[5] = true;
    }

    public boolean isSetAttachment() {
        return __isset_vector[5];
    }

    public void setAttachmentIsSet(boolean value) {
        __isset_vector[5] = value;
    }

    public LazyMap getApplicationData() {
        return this.applicationData;
    }

    /**
     * The given object is stored as is, so later changes to it by the caller show up in write,
     * equals and hashCode.
     */
    public void setApplicationData(LazyMap applicationData) {
        this.applicationData = applicationData;
    }

    public boolean isSetApplicationData() {
        return this.applicationData != null;
    }

    public void setApplicationDataIsSet(boolean value) {
        if (!value) {
            this.applicationData = null;
        }
    }

    /**
     * Fields are not reset first: members absent from the stream keep their earlier value and
     * flag, so reading into a reused instance can mix old and new data. A repeated id leaves the
     * last occurrence in place.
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
                        this.sourceURL = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 2:
                    // Id 2 is accepted only with type code 10; the same id arriving with code 8 is
                    // skipped whole, leaving timestamp and its flag as they were.
                    if (field.type == 10) {
                        this.timestamp = iprot.readI64();
                        __isset_vector[0] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 3:
                    // As with every primitive here, the flag is raised only after readDouble
                    // returns, so a skipped value never marks latitude present.
                    if (field.type == 4) {
                        this.latitude = iprot.readDouble();
                        __isset_vector[1] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 4:
                    if (field.type == 4) {
                        this.longitude = iprot.readDouble();
                        __isset_vector[2] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 5:
                    if (field.type == 4) {
                        this.altitude = iprot.readDouble();
                        __isset_vector[3] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 6:
                    if (field.type == 11) {
                        this.cameraMake = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 7:
                    if (field.type == 11) {
                        this.cameraModel = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 8:
                    if (field.type == 2) {
                        this.clientWillIndex = iprot.readBool();
                        __isset_vector[4] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 9:
                    if (field.type == 11) {
                        this.recoType = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 10:
                    if (field.type == 11) {
                        this.fileName = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 11:
                    if (field.type == 2) {
                        this.attachment = iprot.readBool();
                        __isset_vector[5] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 12:
                    if (field.type == 12) {
                        // A new LazyMap is made for each occurrence, so a repeated field 12
                        // replaces the earlier map rather than adding to it.
                        this.applicationData = new LazyMap();
                        this.applicationData.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                // Ids outside 1 to 12 are consumed by skip, so the remaining fields still load.
                default:
                    TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    break;
            }
            // Runs after every field, skipped ones included, keeping each readFieldBegin paired
            // with an end.
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }

    /**
     * Present fields are written in ascending id order. For example, with only fileName set to
     * "a.pdf" and attachment set to true, the output is struct begin, field 10 as a string, field
     * 11 as a bool holding true, the stop marker, and struct end.
     */
    @Override
    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (isSetSourceURL()) {
            oprot.writeFieldBegin(SOURCEURL_FIELD);
            oprot.writeString(this.sourceURL);
            oprot.writeFieldEnd();
        }
        if (isSetTimestamp()) {
            oprot.writeFieldBegin(TIMESTAMP_FIELD);
            oprot.writeI64(this.timestamp);
            oprot.writeFieldEnd();
        }
        // Gated on the flag alone, so after setLatitudeIsSet(false) even a nonzero stored latitude
        // is left out.
        if (isSetLatitude()) {
            oprot.writeFieldBegin(LATITUDE_FIELD);
            oprot.writeDouble(this.latitude);
            oprot.writeFieldEnd();
        }
        if (isSetLongitude()) {
            oprot.writeFieldBegin(LONGITUDE_FIELD);
            oprot.writeDouble(this.longitude);
            oprot.writeFieldEnd();
        }
        if (isSetAltitude()) {
            oprot.writeFieldBegin(ALTITUDE_FIELD);
            oprot.writeDouble(this.altitude);
            oprot.writeFieldEnd();
        }
        if (isSetCameraMake()) {
            oprot.writeFieldBegin(CAMERAMAKE_FIELD);
            oprot.writeString(this.cameraMake);
            oprot.writeFieldEnd();
        }
        if (isSetCameraModel()) {
            oprot.writeFieldBegin(CAMERAMODEL_FIELD);
            oprot.writeString(this.cameraModel);
            oprot.writeFieldEnd();
        }
        if (isSetClientWillIndex()) {
            oprot.writeFieldBegin(CLIENTWILLINDEX_FIELD);
            oprot.writeBool(this.clientWillIndex);
            oprot.writeFieldEnd();
        }
        if (isSetRecoType()) {
            oprot.writeFieldBegin(RECOTYPE_FIELD);
            oprot.writeString(this.recoType);
            oprot.writeFieldEnd();
        }
        if (isSetFileName()) {
            oprot.writeFieldBegin(FILENAME_FIELD);
            oprot.writeString(this.fileName);
            oprot.writeFieldEnd();
        }
        if (isSetAttachment()) {
            oprot.writeFieldBegin(ATTACHMENT_FIELD);
            oprot.writeBool(this.attachment);
            oprot.writeFieldEnd();
        }
        // The nested struct writes its own contents between this field's begin and end; a null map
        // is never passed to write because presence is the null check.
        if (isSetApplicationData()) {
            oprot.writeFieldBegin(APPLICATIONDATA_FIELD);
            this.applicationData.write(oprot);
            oprot.writeFieldEnd();
        }
        // read's loop ends on this marker; leaving it out would make a reader treat whatever
        // follows as a field header.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /**
     * Presence must match field by field, and present values must be equal: strings and the map by
     * Objects.equals, primitives by ==. Because doubles use ==, 0.0 and -0.0 count as equal, while
     * two separate instances each holding NaN latitude are unequal; the same instance still equals
     * itself through the identity check.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ResourceAttributes)) {
            return false;
        }
        ResourceAttributes that = (ResourceAttributes) other;
        if (isSetSourceURL() != that.isSetSourceURL() || (isSetSourceURL() && !(Objects.equals(this.sourceURL, that.sourceURL)))) {
            return false;
        }
        if (isSetTimestamp() != that.isSetTimestamp() || (isSetTimestamp() && !(this.timestamp == that.timestamp))) {
            return false;
        }
        // Example: latitude set to 0.0 on one side and unset on the other returns false here, even
        // though both getters return 0.0.
        if (isSetLatitude() != that.isSetLatitude() || (isSetLatitude() && !(this.latitude == that.latitude))) {
            return false;
        }
        if (isSetLongitude() != that.isSetLongitude() || (isSetLongitude() && !(this.longitude == that.longitude))) {
            return false;
        }
        if (isSetAltitude() != that.isSetAltitude() || (isSetAltitude() && !(this.altitude == that.altitude))) {
            return false;
        }
        if (isSetCameraMake() != that.isSetCameraMake() || (isSetCameraMake() && !(Objects.equals(this.cameraMake, that.cameraMake)))) {
            return false;
        }
        if (isSetCameraModel() != that.isSetCameraModel() || (isSetCameraModel() && !(Objects.equals(this.cameraModel, that.cameraModel)))) {
            return false;
        }
        if (isSetClientWillIndex() != that.isSetClientWillIndex() || (isSetClientWillIndex() && !(this.clientWillIndex == that.clientWillIndex))) {
            return false;
        }
        if (isSetRecoType() != that.isSetRecoType() || (isSetRecoType() && !(Objects.equals(this.recoType, that.recoType)))) {
            return false;
        }
        if (isSetFileName() != that.isSetFileName() || (isSetFileName() && !(Objects.equals(this.fileName, that.fileName)))) {
            return false;
        }
        if (isSetAttachment() != that.isSetAttachment() || (isSetAttachment() && !(this.attachment == that.attachment))) {
            return false;
        }
        if (isSetApplicationData() != that.isSetApplicationData() || (isSetApplicationData() && !(Objects.equals(this.applicationData, that.applicationData)))) {
            return false;
        }
        return true;
    }

    /**
     * Unset long and double fields contribute 0, and unset booleans contribute false, so absence
     * hashes like a present zero or false; equals still separates those cases, which only makes
     * them share a hash. Adding 0.0 turns -0.0 into 0.0, so coordinates equals treats as the same
     * also hash the same; without it, Double.hashCode would differ for 0.0 and -0.0.
     */
    @Override
    public int hashCode() {
        return Objects.hash(sourceURL, isSetTimestamp() ? timestamp : 0L, isSetLatitude() ? latitude + 0.0 : 0.0,
                isSetLongitude() ? longitude + 0.0 : 0.0, isSetAltitude() ? altitude + 0.0 : 0.0, cameraMake, cameraModel,
                isSetClientWillIndex() && clientWillIndex, recoType, fileName, isSetAttachment() && attachment, applicationData);
    }
}
