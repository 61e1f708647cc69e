/*
 * Holds twenty-two optional note properties and converts them to and from a Thrift protocol
 * stream. Presence is tracked in two ways: each of the thirteen primitive fields has a slot in
 * __isset_vector, while the nine object fields count as present when non-null. Setters, read,
 * write, equals and hashCode all go through these presence checks. An absent field is never
 * written, never compared by value, and hashed as null. read fills whichever known ids arrive and
 * skips the rest; write emits present fields in ascending id order followed by a stop marker.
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
 * Optional properties of a note: source, location, author, reminders, content class and app data.
 * Wire form: binary-protocol struct, fields numbered 1.. in the order declared here.
 */
public class NoteAttributes implements TBase<NoteAttributes>, java.io.Serializable {
    /**
     * The struct name handed to writeStructBegin. Each descriptor below gives a field's wire name,
     * type code and id, and each type code must match the test in read's case for that id.
     */
    private static final TStruct STRUCT_DESC = new TStruct("NoteAttributes");
    /**
     * Ids run from 1 to 22 and write follows that order. Changing an id here without changing the
     * matching case in read breaks round trips.
     */
    private static final TField SUBJECTDATE_FIELD = new TField("subjectDate", (byte) 10, (short) 1);
    private static final TField LATITUDE_FIELD = new TField("latitude", (byte) 4, (short) 2);
    private static final TField LONGITUDE_FIELD = new TField("longitude", (byte) 4, (short) 3);
    private static final TField ALTITUDE_FIELD = new TField("altitude", (byte) 4, (short) 4);
    private static final TField AUTHOR_FIELD = new TField("author", (byte) 11, (short) 5);
    private static final TField SOURCE_FIELD = new TField("source", (byte) 11, (short) 6);
    private static final TField SOURCEURL_FIELD = new TField("sourceURL", (byte) 11, (short) 7);
    private static final TField SOURCEAPPLICATION_FIELD = new TField("sourceApplication", (byte) 11, (short) 8);
    private static final TField SHAREDATE_FIELD = new TField("shareDate", (byte) 10, (short) 9);
    /**
     * Here the id and the type code are both 10. Read's case 10 tests field.type == 10 for the
     * type, separately from the id.
     */
    private static final TField REMINDERORDER_FIELD = new TField("reminderOrder", (byte) 10, (short) 10);
    private static final TField REMINDERDONETIME_FIELD = new TField("reminderDoneTime", (byte) 10, (short) 11);
    private static final TField REMINDERTIME_FIELD = new TField("reminderTime", (byte) 10, (short) 12);
    private static final TField PLACENAME_FIELD = new TField("placeName", (byte) 11, (short) 13);
    private static final TField CONTENTCLASS_FIELD = new TField("contentClass", (byte) 11, (short) 14);
    /**
     * Type 12 is a nested struct. The LazyMap writes its own body between writeFieldBegin and
     * writeFieldEnd.
     */
    private static final TField APPLICATIONDATA_FIELD = new TField("applicationData", (byte) 12, (short) 15);
    private static final TField LASTEDITEDBY_FIELD = new TField("lastEditedBy", (byte) 11, (short) 16);
    private static final TField CREATORID_FIELD = new TField("creatorId", (byte) 10, (short) 17);
    private static final TField LASTEDITORID_FIELD = new TField("lastEditorId", (byte) 10, (short) 18);
    /**
     * Type 2 is tested in read before readBool, as in the other boolean structs.
     */
    private static final TField SHAREDWITHBUSINESS_FIELD = new TField("sharedWithBusiness", (byte) 2, (short) 19);
    private static final TField CONFLICTSOURCENOTEGUID_FIELD = new TField("conflictSourceNoteGuid", (byte) 11, (short) 20);
    /**
     * Type 8 pairs with readI32 and writeI32 for the two int fields.
     */
    private static final TField NOTETITLEQUALITY_FIELD = new TField("noteTitleQuality", (byte) 8, (short) 21);
    private static final TField FORMERSERVICELEVEL_FIELD = new TField("formerServiceLevel", (byte) 8, (short) 22);
    /**
     * One flag per primitive field, numbered by the order of the primitive fields rather than by
     * wire id: 0 subjectDate, 1 latitude, 2 longitude, 3 altitude, 4 shareDate, 5 reminderOrder, 6
     * reminderDoneTime, 7 reminderTime, 8 creatorId, 9 lastEditorId, 10 sharedWithBusiness, 11
     * noteTitleQuality, 12 formerServiceLevel. Wire id 9, shareDate, therefore uses slot 4. A new
     * primitive field needs a larger array and an unused slot.
     */
    private final boolean[] __isset_vector = new boolean[13];
    private long subjectDate;
    private double latitude;
    private double longitude;
    private double altitude;
    private String author;
    private String source;
    private String sourceURL;
    private String sourceApplication;
    private long shareDate;
    private long reminderOrder;
    private long reminderDoneTime;
    private long reminderTime;
    private String placeName;
    private String contentClass;
    /**
     * Present when non-null. Each read of field 15 replaces it with a new instance.
     */
    private LazyMap applicationData;
    private String lastEditedBy;
    private long creatorId;
    private long lastEditorId;
    private boolean sharedWithBusiness;
    private String conflictSourceNoteGuid;
    /**
     * Any int is accepted. Neither the setter nor read checks a range.
     */
    private int noteTitleQuality;
    private int formerServiceLevel;

    public NoteAttributes() {
    }

    public long getSubjectDate() {
        return this.subjectDate;
    }

    /**
     * Stores the value and raises slot 0, so even 0 counts as present and is written.
     */
    public void setSubjectDate(long subjectDate) {
        this.subjectDate = subjectDate;
        __isset_vector[0] = true;
    }

    public boolean isSetSubjectDate() {
        return __isset_vector[0];
    }

    /**
     * Passing false hides the stored value from write, equals and hashCode without clearing it.
     * Passing true marks whatever is stored, 0 by default, as present.
     */
    public void setSubjectDateIsSet(boolean value) {
        __isset_vector[0] = value;
    }

    /**
     * Returns 0.0 when never set. Use isSetLatitude to tell that apart from a real 0.0.
     */
    public double getLatitude() {
        return this.latitude;
    }

    /**
     * Any double is stored, with no range check. Slot 1 records presence.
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

    public String getAuthor() {
        return this.author;
    }

    /**
     * Passing null makes the author absent, the same as setAuthorIsSet(false).
     */
    public void setAuthor(String author) {
        this.author = author;
    }

    public boolean isSetAuthor() {
        return this.author != null;
    }

    /**
     * Only false has an effect, nulling the field. Passing true cannot make a null string present,
     * because presence is read from the value itself.
     */
    public void setAuthorIsSet(boolean value) {
        if (!value) {
            this.author = null;
        }
    }

    public String getSource() {
        return this.source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public boolean isSetSource() {
        return this.source != null;
    }

    public void setSourceIsSet(boolean value) {
        if (!value) {
            this.source = null;
        }
    }

    public String getSourceURL() {
        return this.sourceURL;
    }

    /**
     * Stored as given, with no format check.
     */
    public void setSourceURL(String sourceURL) {
        this.sourceURL = sourceURL;
    }

    public boolean isSetSourceURL() {
        return this.sourceURL != null;
    }

    public void setSourceURLIsSet(boolean value) {
        if (!value) {
            this.sourceURL = null;
        }
    }

    public String getSourceApplication() {
        return this.sourceApplication;
    }

    public void setSourceApplication(String sourceApplication) {
        this.sourceApplication = sourceApplication;
    }

    public boolean isSetSourceApplication() {
        return this.sourceApplication != null;
    }

    public void setSourceApplicationIsSet(boolean value) {
        if (!value) {
            this.sourceApplication = null;
        }
    }

    public long getShareDate() {
        return this.shareDate;
    }

    /**
     * Uses slot 4, not 9, because flag slots count only the primitive fields.
     */
    public void setShareDate(long shareDate) {
        this.shareDate = shareDate;
        __isset_vector[4] = true;
    }

    public boolean isSetShareDate() {
        return __isset_vector[4];
    }

    public void setShareDateIsSet(boolean value) {
        __isset_vector[4] = value;
    }

    public long getReminderOrder() {
        return this.reminderOrder;
    }

    public void setReminderOrder(long reminderOrder) {
        this.reminderOrder = reminderOrder;
        __isset_vector[5] = true;
    }

    public boolean isSetReminderOrder() {
        return __isset_vector[5];
    }

    public void setReminderOrderIsSet(boolean value) {
        __isset_vector[5] = value;
    }

    public long getReminderDoneTime() {
        return this.reminderDoneTime;
    }

    public void setReminderDoneTime(long reminderDoneTime) {
        this.reminderDoneTime = reminderDoneTime;
        __isset_vector[6] = true;
    }

    public boolean isSetReminderDoneTime() {
        return __isset_vector[6];
    }

    public void setReminderDoneTimeIsSet(boolean value) {
        __isset_vector[6] = value;
    }

    public long getReminderTime() {
        return this.reminderTime;
    }

    public void setReminderTime(long reminderTime) {
        this.reminderTime = reminderTime;
        __isset_vector[7] = true;
    }

    public boolean isSetReminderTime() {
        return __isset_vector[7];
    }

    public void setReminderTimeIsSet(boolean value) {
        __isset_vector[7] = value;
    }

    public String getPlaceName() {
        return this.placeName;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    public boolean isSetPlaceName() {
        return this.placeName != null;
    }

    public void setPlaceNameIsSet(boolean value) {
        if (!value) {
            this.placeName = null;
        }
    }

    /**
     * Returns null when absent, and write then leaves field 14 out.
     */
    public String getContentClass() {
        return this.contentClass;
    }

    public void setContentClass(String contentClass) {
        this.contentClass = contentClass;
    }

    public boolean isSetContentClass() {
        return this.contentClass != null;
    }

    public void setContentClassIsSet(boolean value) {
        if (!value) {
            this.contentClass = null;
        }
    }

    public LazyMap getApplicationData() {
        return this.applicationData;
    }

    /**
     * Stores the given reference itself. Later changes to that map object are seen by write,
     * equals and hashCode.
     */
    public void setApplicationData(LazyMap applicationData) {
        this.applicationData = applicationData;
    }

    public boolean isSetApplicationData() {
        return this.applicationData != null;
    }

    /**
     * As with the string fields, only false has an effect, dropping the map reference.
     */
    public void setApplicationDataIsSet(boolean value) {
        if (!value) {
            this.applicationData = null;
        }
    }

    public String getLastEditedBy() {
        return this.lastEditedBy;
    }

    public void setLastEditedBy(String lastEditedBy) {
        this.lastEditedBy = lastEditedBy;
    }

    public boolean isSetLastEditedBy() {
        return this.lastEditedBy != null;
    }

    public void setLastEditedByIsSet(boolean value) {
        if (!value) {
            this.lastEditedBy = null;
        }
    }

    public long getCreatorId() {
        return this.creatorId;
    }

    /**
     * Field 17 uses slot 8.
     */
    public void setCreatorId(long creatorId) {
        this.creatorId = creatorId;
        __isset_vector[8] = true;
    }

    public boolean isSetCreatorId() {
        return __isset_vector[8];
    }

    public void setCreatorIdIsSet(boolean value) {
        __isset_vector[8] = value;
    }

    public long getLastEditorId() {
        return this.lastEditorId;
    }

    /**
     * Field 18 uses slot 9.
     */
    public void setLastEditorId(long lastEditorId) {
        this.lastEditorId = lastEditorId;
        __isset_vector[9] = true;
    }

    public boolean isSetLastEditorId() {
        return __isset_vector[9];
    }

    public void setLastEditorIdIsSet(boolean value) {
        __isset_vector[9] = value;
    }

    /**
     * Returns false both when absent and when set to false. isSetSharedWithBusiness tells the two
     * apart.
     */
    public boolean isSharedWithBusiness() {
        return this.sharedWithBusiness;
    }

    /**
     * Raises slot 10. write then sends false as a real value, so false and absent reach the peer
     * differently.
     */
    public void setSharedWithBusiness(boolean sharedWithBusiness) {
        this.sharedWithBusiness = sharedWithBusiness;
        __isset_vector[10] = true;
    }

    public boolean isSetSharedWithBusiness() {
        return __isset_vector[10];
    }

    public void setSharedWithBusinessIsSet(boolean value) {
        __isset_vector[10] = value;
    }

    public String getConflictSourceNoteGuid() {
        return this.conflictSourceNoteGuid;
    }

    public void setConflictSourceNoteGuid(String conflictSourceNoteGuid) {
        this.conflictSourceNoteGuid = conflictSourceNoteGuid;
    }

    public boolean isSetConflictSourceNoteGuid() {
        return this.conflictSourceNoteGuid != null;
    }

    public void setConflictSourceNoteGuidIsSet(boolean value) {
        if (!value) {
            this.conflictSourceNoteGuid = null;
        }
    }

    public int getNoteTitleQuality() {
        return this.noteTitleQuality;
    }

    /**
     * Field 21 uses slot 11.
     */
    public void setNoteTitleQuality(int noteTitleQuality) {
        this.noteTitleQuality = noteTitleQuality;
        __isset_vector[11] = true;
    }

    public boolean isSetNoteTitleQuality() {
        return __isset_vector[11];
    }

    public void setNoteTitleQualityIsSet(boolean value) {
        __isset_vector[11] = value;
    }

    public int getFormerServiceLevel() {
        return this.formerServiceLevel;
    }

    /**
     * Field 22 uses slot 12, the last index of the 13-slot array.
     */
    public void setFormerServiceLevel(int formerServiceLevel) {
        this.formerServiceLevel = formerServiceLevel;
        __isset_vector[12] = true;
    }

    public boolean isSetFormerServiceLevel() {
        return __isset_vector[12];
    }

    public void setFormerServiceLevelIsSet(boolean value) {
        __isset_vector[12] = value;
    }

    /**
     * Loops until readFieldBegin returns type 0, the stop marker written by writeFieldStop. Each
     * known id is accepted only with the type its descriptor declares. A mismatched type or an
     * unknown id goes to TProtocolUtil.skip, which consumes the value so the next readFieldBegin
     * starts at a field boundary. Fields missing from the input keep their earlier values and
     * flags, and a repeated id overwrites the earlier value.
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
                    if (field.type == 10) {
                        // The flag is raised only after the i64 has been read.
                        this.subjectDate = iprot.readI64();
                        __isset_vector[0] = true;
                    } else {
                        // A subjectDate sent with any other type is dropped, leaving the field and
                        // its flag as they were.
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 2:
                    if (field.type == 4) {
                        this.latitude = iprot.readDouble();
                        __isset_vector[1] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                // Each double field checks type 4 on its own. A latitude with the right type and a
                // longitude with the wrong one leaves only latitude present.
                case 3:
                    if (field.type == 4) {
                        this.longitude = iprot.readDouble();
                        __isset_vector[2] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 4:
                    if (field.type == 4) {
                        this.altitude = iprot.readDouble();
                        __isset_vector[3] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 5:
                    if (field.type == 11) {
                        // String fields need no flag, since the non-null result itself marks
                        // presence.
                        this.author = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 6:
                    if (field.type == 11) {
                        this.source = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 7:
                    if (field.type == 11) {
                        this.sourceURL = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 8:
                    if (field.type == 11) {
                        this.sourceApplication = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 9:
                    // Wire id 9 maps to flag slot 4.
                    if (field.type == 10) {
                        this.shareDate = iprot.readI64();
                        __isset_vector[4] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 10:
                    if (field.type == 10) {
                        this.reminderOrder = iprot.readI64();
                        __isset_vector[5] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 11:
                    if (field.type == 10) {
                        this.reminderDoneTime = iprot.readI64();
                        __isset_vector[6] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 12:
                    // Wire id 12 maps to slot 7.
                    if (field.type == 10) {
                        this.reminderTime = iprot.readI64();
                        __isset_vector[7] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 13:
                    if (field.type == 11) {
                        this.placeName = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 14:
                    if (field.type == 11) {
                        this.contentClass = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 15:
                    if (field.type == 12) {
                        // A fresh LazyMap is made each time, so a map obtained earlier through
                        // getApplicationData is not altered by this read.
                        this.applicationData = new LazyMap();
                        this.applicationData.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 16:
                    if (field.type == 11) {
                        this.lastEditedBy = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 17:
                    if (field.type == 10) {
                        this.creatorId = iprot.readI64();
                        __isset_vector[8] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                // Wire id 18 maps to slot 9.
                case 18:
                    if (field.type == 10) {
                        this.lastEditorId = iprot.readI64();
                        __isset_vector[9] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 19:
                    // Only a bool-typed field 19 sets the value and slot 10.
                    if (field.type == 2) {
                        this.sharedWithBusiness = iprot.readBool();
                        __isset_vector[10] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 20:
                    if (field.type == 11) {
                        this.conflictSourceNoteGuid = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 21:
                    // Only type 8 is accepted. A 64-bit value sent under id 21 is skipped, not
                    // narrowed.
                    if (field.type == 8) {
                        this.noteTitleQuality = iprot.readI32();
                        __isset_vector[11] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 22:
                    // Wire id 22 maps to slot 12.
                    if (field.type == 8) {
                        this.formerServiceLevel = iprot.readI32();
                        __isset_vector[12] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                default:
                    // Ids outside 1 to 22 are consumed and discarded, so input with extra fields
                    // still parses.
                    TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    break;
            }
            // Called once per field, skipped or not, pairing each readFieldBegin.
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }

    /**
     * Emits the present fields in ascending id order, each between writeFieldBegin and
     * writeFieldEnd, then the stop marker read waits for. Object fields are guarded by their isSet
     * checks, so null is never passed to writeString or to LazyMap.write.
     */
    @Override
    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        // Field 1 comes first. A subjectDate whose flag was lowered is omitted even if the stored
        // value is non-zero.
        if (isSetSubjectDate()) {
            oprot.writeFieldBegin(SUBJECTDATE_FIELD);
            oprot.writeI64(this.subjectDate);
            oprot.writeFieldEnd();
        }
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
        // The non-null test decides presence, so an empty string is still written.
        if (isSetAuthor()) {
            oprot.writeFieldBegin(AUTHOR_FIELD);
            oprot.writeString(this.author);
            oprot.writeFieldEnd();
        }
        if (isSetSource()) {
            oprot.writeFieldBegin(SOURCE_FIELD);
            oprot.writeString(this.source);
            oprot.writeFieldEnd();
        }
        if (isSetSourceURL()) {
            oprot.writeFieldBegin(SOURCEURL_FIELD);
            oprot.writeString(this.sourceURL);
            oprot.writeFieldEnd();
        }
        if (isSetSourceApplication()) {
            oprot.writeFieldBegin(SOURCEAPPLICATION_FIELD);
            oprot.writeString(this.sourceApplication);
            oprot.writeFieldEnd();
        }
        if (isSetShareDate()) {
            oprot.writeFieldBegin(SHAREDATE_FIELD);
            oprot.writeI64(this.shareDate);
            oprot.writeFieldEnd();
        }
        if (isSetReminderOrder()) {
            oprot.writeFieldBegin(REMINDERORDER_FIELD);
            oprot.writeI64(this.reminderOrder);
            oprot.writeFieldEnd();
        }
        if (isSetReminderDoneTime()) {
            oprot.writeFieldBegin(REMINDERDONETIME_FIELD);
            oprot.writeI64(this.reminderDoneTime);
            oprot.writeFieldEnd();
        }
        if (isSetReminderTime()) {
            oprot.writeFieldBegin(REMINDERTIME_FIELD);
            oprot.writeI64(this.reminderTime);
            oprot.writeFieldEnd();
        }
        if (isSetPlaceName()) {
            oprot.writeFieldBegin(PLACENAME_FIELD);
            oprot.writeString(this.placeName);
            oprot.writeFieldEnd();
        }
        if (isSetContentClass()) {
            oprot.writeFieldBegin(CONTENTCLASS_FIELD);
            oprot.writeString(this.contentClass);
            oprot.writeFieldEnd();
        }
        // Delegates the body to LazyMap.write, with the field header written before it and the
        // field end after it.
        if (isSetApplicationData()) {
            oprot.writeFieldBegin(APPLICATIONDATA_FIELD);
            this.applicationData.write(oprot);
            oprot.writeFieldEnd();
        }
        if (isSetLastEditedBy()) {
            oprot.writeFieldBegin(LASTEDITEDBY_FIELD);
            oprot.writeString(this.lastEditedBy);
            oprot.writeFieldEnd();
        }
        // A creatorId of 0 set through the setter is written, because presence comes from slot 8,
        // not from the value.
        if (isSetCreatorId()) {
            oprot.writeFieldBegin(CREATORID_FIELD);
            oprot.writeI64(this.creatorId);
            oprot.writeFieldEnd();
        }
        if (isSetLastEditorId()) {
            oprot.writeFieldBegin(LASTEDITORID_FIELD);
            oprot.writeI64(this.lastEditorId);
            oprot.writeFieldEnd();
        }
        // After setSharedWithBusiness(false) the flag is up and false is sent. After
        // setSharedWithBusinessIsSet(false) nothing is sent.
        if (isSetSharedWithBusiness()) {
            oprot.writeFieldBegin(SHAREDWITHBUSINESS_FIELD);
            oprot.writeBool(this.sharedWithBusiness);
            oprot.writeFieldEnd();
        }
        if (isSetConflictSourceNoteGuid()) {
            oprot.writeFieldBegin(CONFLICTSOURCENOTEGUID_FIELD);
            oprot.writeString(this.conflictSourceNoteGuid);
            oprot.writeFieldEnd();
        }
        if (isSetNoteTitleQuality()) {
            oprot.writeFieldBegin(NOTETITLEQUALITY_FIELD);
            oprot.writeI32(this.noteTitleQuality);
            oprot.writeFieldEnd();
        }
        // The last field, id 22, comes just before the stop marker.
        if (isSetFormerServiceLevel()) {
            oprot.writeFieldBegin(FORMERSERVICELEVEL_FIELD);
            oprot.writeI32(this.formerServiceLevel);
            oprot.writeFieldEnd();
        }
        // The stop marker ends the struct, and read's loop exits on it.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /**
     * For each field, presence must match, and values are compared only when both sides have the
     * field. A field absent on both sides counts as equal whatever its stored primitive holds.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof NoteAttributes)) {
            return false;
        }
        NoteAttributes that = (NoteAttributes) other;
        // Example: both sides with subjectDate unset are equal here even if one stored 5 and the
        // other 0.
        if (isSetSubjectDate() != that.isSetSubjectDate() || (isSetSubjectDate() && !(this.subjectDate == that.subjectDate))) {
            return false;
        }
        // Doubles are compared with ==, so -0.0 equals 0.0. hashCode adds 0.0 so the hashes agree
        // as well.
        if (isSetLatitude() != that.isSetLatitude() || (isSetLatitude() && !(this.latitude == that.latitude))) {
            return false;
        }
        if (isSetLongitude() != that.isSetLongitude() || (isSetLongitude() && !(this.longitude == that.longitude))) {
            return false;
        }
        if (isSetAltitude() != that.isSetAltitude() || (isSetAltitude() && !(this.altitude == that.altitude))) {
            return false;
        }
        // After the presence check both strings are either null or non-null, so Objects.equals is
        // comparing two present values or two absent ones.
        if (isSetAuthor() != that.isSetAuthor() || (isSetAuthor() && !(Objects.equals(this.author, that.author)))) {
            return false;
        }
        if (isSetSource() != that.isSetSource() || (isSetSource() && !(Objects.equals(this.source, that.source)))) {
            return false;
        }
        if (isSetSourceURL() != that.isSetSourceURL() || (isSetSourceURL() && !(Objects.equals(this.sourceURL, that.sourceURL)))) {
            return false;
        }
        if (isSetSourceApplication() != that.isSetSourceApplication() || (isSetSourceApplication() && !(Objects.equals(this.sourceApplication, that.sourceApplication)))) {
            return false;
        }
        if (isSetShareDate() != that.isSetShareDate() || (isSetShareDate() && !(this.shareDate == that.shareDate))) {
            return false;
        }
        if (isSetReminderOrder() != that.isSetReminderOrder() || (isSetReminderOrder() && !(this.reminderOrder == that.reminderOrder))) {
            return false;
        }
        if (isSetReminderDoneTime() != that.isSetReminderDoneTime() || (isSetReminderDoneTime() && !(this.reminderDoneTime == that.reminderDoneTime))) {
            return false;
        }
        if (isSetReminderTime() != that.isSetReminderTime() || (isSetReminderTime() && !(this.reminderTime == that.reminderTime))) {
            return false;
        }
        if (isSetPlaceName() != that.isSetPlaceName() || (isSetPlaceName() && !(Objects.equals(this.placeName, that.placeName)))) {
            return false;
        }
        if (isSetContentClass() != that.isSetContentClass() || (isSetContentClass() && !(Objects.equals(this.contentClass, that.contentClass)))) {
            return false;
        }
        // Equality of the map depends on LazyMap's own equals.
        if (isSetApplicationData() != that.isSetApplicationData() || (isSetApplicationData() && !(Objects.equals(this.applicationData, that.applicationData)))) {
            return false;
        }
        if (isSetLastEditedBy() != that.isSetLastEditedBy() || (isSetLastEditedBy() && !(Objects.equals(this.lastEditedBy, that.lastEditedBy)))) {
            return false;
        }
        if (isSetCreatorId() != that.isSetCreatorId() || (isSetCreatorId() && !(this.creatorId == that.creatorId))) {
            return false;
        }
        if (isSetLastEditorId() != that.isSetLastEditorId() || (isSetLastEditorId() && !(this.lastEditorId == that.lastEditorId))) {
            return false;
        }
        if (isSetSharedWithBusiness() != that.isSetSharedWithBusiness() || (isSetSharedWithBusiness() && !(this.sharedWithBusiness == that.sharedWithBusiness))) {
            return false;
        }
        if (isSetConflictSourceNoteGuid() != that.isSetConflictSourceNoteGuid() || (isSetConflictSourceNoteGuid() && !(Objects.equals(this.conflictSourceNoteGuid, that.conflictSourceNoteGuid)))) {
            return false;
        }
        if (isSetNoteTitleQuality() != that.isSetNoteTitleQuality() || (isSetNoteTitleQuality() && !(this.noteTitleQuality == that.noteTitleQuality))) {
            return false;
        }
        if (isSetFormerServiceLevel() != that.isSetFormerServiceLevel() || (isSetFormerServiceLevel() && !(this.formerServiceLevel == that.formerServiceLevel))) {
            return false;
        }
        // All twenty-two fields agreed in presence and, where present, in value.
        return true;
    }

    /**
     * Each primitive field contributes its boxed value when present and null when absent. Object
     * fields contribute themselves, null when absent. Instances that are equal under equals
     * therefore hash alike.
     */
    @Override
    public int hashCode() {
        // Adding 0.0 turns -0.0 into 0.0 (-0.0 + 0.0 is 0.0). Double hashes the two zeros
        // differently, while equals treats them as the same.
        return Objects.hash(isSetSubjectDate() ? subjectDate : null, isSetLatitude() ? latitude + 0.0 : null, isSetLongitude() ? longitude + 0.0 : null, isSetAltitude() ? altitude + 0.0 : null, author, source, sourceURL, sourceApplication, isSetShareDate() ? shareDate : null, isSetReminderOrder() ? reminderOrder : null, isSetReminderDoneTime() ? reminderDoneTime : null, isSetReminderTime() ? reminderTime : null, placeName, contentClass, applicationData, lastEditedBy, isSetCreatorId() ? creatorId : null, isSetLastEditorId() ? lastEditorId : null, isSetSharedWithBusiness() ? sharedWithBusiness : null, conflictSourceNoteGuid, isSetNoteTitleQuality() ? noteTitleQuality : null, isSetFormerServiceLevel() ? formerServiceLevel : null);
    }
}
