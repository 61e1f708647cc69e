/*
 * Holds a full note record and converts it to and from the Thrift binary protocol, using field ids
 * 1 to 15. Strings, the content hash, the lists and the nested attributes count as set when they
 * are non-null. The six primitive fields (content length, the three timestamps, the active flag
 * and the update sequence number) each have a slot in a flag array, which the setters and read()
 * keep in step. read() loops over the incoming fields and decodes nested Resource and
 * NoteAttributes structs through their own read(). write() emits set fields in id order, writing
 * each list with a header that gives its element type and count.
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
 * A note as the service sends it: identity, content, times, notebook, tags, resources and attributes.
 * Wire form: binary-protocol struct, fields numbered 1.. in the order declared here.
 */
public class ConflictInfo implements TBase<ConflictInfo>, java.io.Serializable {
    private static final TStruct STRUCT_DESC = new TStruct("ConflictInfo");
    /**
     * Each descriptor pairs a field name with its wire type and id. The ids are what read()
     * switches on, so renumbering one stops existing streams from mapping back to the right field.
     */
    private static final TField GUID_FIELD = new TField("guid", (byte) 11, (short) 1);
    private static final TField TITLE_FIELD = new TField("title", (byte) 11, (short) 2);
    private static final TField CONTENT_FIELD = new TField("content", (byte) 11, (short) 3);
    private static final TField CONTENTHASH_FIELD = new TField("contentHash", (byte) 11, (short) 4);
    private static final TField CONTENTLENGTH_FIELD = new TField("contentLength", (byte) 8, (short) 5);
    private static final TField CREATED_FIELD = new TField("created", (byte) 10, (short) 6);
    private static final TField UPDATED_FIELD = new TField("updated", (byte) 10, (short) 7);
    private static final TField DELETED_FIELD = new TField("deleted", (byte) 10, (short) 8);
    private static final TField ACTIVE_FIELD = new TField("active", (byte) 2, (short) 9);
    private static final TField UPDATESEQUENCENUM_FIELD = new TField("updateSequenceNum", (byte) 8, (short) 10);
    private static final TField NOTEBOOKGUID_FIELD = new TField("notebookGuid", (byte) 11, (short) 11);
    /**
     * Wire type 15 is a list; the element type goes separately into the list header in write().
     */
    private static final TField TAGGUIDS_FIELD = new TField("tagGuids", (byte) 15, (short) 12);
    private static final TField RESOURCES_FIELD = new TField("resources", (byte) 15, (short) 13);
    /**
     * Wire type 12 marks a nested struct.
     */
    private static final TField ATTRIBUTES_FIELD = new TField("attributes", (byte) 12, (short) 14);
    private static final TField TAGNAMES_FIELD = new TField("tagNames", (byte) 15, (short) 15);
    /**
     * Slot layout: 0 contentLength, 1 created, 2 updated, 3 deleted, 4 active, 5
     * updateSequenceNum. The setters, the isSet methods and read() all index by this layout.
     */
    private final boolean[] __isset_vector = new boolean[6];
    private String guid;
    private String title;
    private String content;
    /**
     * Raw bytes, sent under wire type 11, which binary values share with strings.
     */
    private byte[] contentHash;
    private int contentLength;
    /**
     * created, updated and deleted are 64-bit numbers carried as wire type 10.
     */
    private long created;
    private long updated;
    private long deleted;
    private boolean active;
    private int updateSequenceNum;
    private String notebookGuid;
    private List<String> tagGuids;
    private List<Resource> resources;
    private NoteAttributes attributes;
    private List<String> tagNames;

    public ConflictInfo() {
    }

    public String getGuid() {
        return this.guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public boolean isSetGuid() {
        return this.guid != null;
    }

    /**
     * Passing true does nothing here; guid becomes set only when a non-null value is assigned
     * through setGuid.
     */
    public void setGuidIsSet(boolean value) {
        if (!value) {
            this.guid = null;
        }
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isSetTitle() {
        return this.title != null;
    }

    public void setTitleIsSet(boolean value) {
        if (!value) {
            this.title = null;
        }
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isSetContent() {
        return this.content != null;
    }

    public void setContentIsSet(boolean value) {
        if (!value) {
            this.content = null;
        }
    }

    public byte[] getContentHash() {
        return this.contentHash;
    }

    public void setContentHash(byte[] contentHash) {
        this.contentHash = contentHash;
    }

    /**
     * Unset means null. An empty array still counts as set and goes out as a zero-length binary.
     */
    public boolean isSetContentHash() {
        return this.contentHash != null;
    }

    public void setContentHashIsSet(boolean value) {
        if (!value) {
            this.contentHash = null;
        }
    }

    public int getContentLength() {
        return this.contentLength;
    }

    /**
     * Raising slot 0 means a length of 0 is still written as field 5. Without the flag, write()
     * would drop the field, and the value would be indistinguishable from the default.
     */
    public void setContentLength(int contentLength) {
        this.contentLength = contentLength;
        __isset_vector[0] = true;
    }

    public boolean isSetContentLength() {
        return __isset_vector[0];
    }

    /**
     * Lowering the flag leaves the number in place but hides it from write(), equals() and
     * hashCode().
     */
    public void setContentLengthIsSet(boolean value) {
        __isset_vector[0] = value;
    }

    public long getCreated() {
        return this.created;
    }

    public void setCreated(long created) {
        this.created = created;
        __isset_vector[1] = true;
    }

    public boolean isSetCreated() {
        return __isset_vector[1];
    }

    public void setCreatedIsSet(boolean value) {
        __isset_vector[1] = value;
    }

    public long getUpdated() {
        return this.updated;
    }

    public void setUpdated(long updated) {
        this.updated = updated;
        __isset_vector[2] = true;
    }

    public boolean isSetUpdated() {
        return __isset_vector[2];
    }

    public void setUpdatedIsSet(boolean value) {
        __isset_vector[2] = value;
    }

    public long getDeleted() {
        return this.deleted;
    }

    public void setDeleted(long deleted) {
        this.deleted = deleted;
        __isset_vector[3] = true;
    }

    public boolean isSetDeleted() {
        return __isset_vector[3];
    }

    public void setDeletedIsSet(boolean value) {
        __isset_vector[3] = value;
    }

    public boolean isActive() {
        return this.active;
    }

    /**
     * Setting active to false still marks it as set, so write() sends an explicit false rather
     * than omitting field 9.
     */
    public void setActive(boolean active) {
        this.active = active;
        __isset_vector[4] = true;
    }

    public boolean isSetActive() {
        return __isset_vector[4];
    }

    public void setActiveIsSet(boolean value) {
        __isset_vector[4] = value;
    }

    public int getUpdateSequenceNum() {
        return this.updateSequenceNum;
    }

    public void setUpdateSequenceNum(int updateSequenceNum) {
        this.updateSequenceNum = updateSequenceNum;
        __isset_vector[5] = true;
    }

    public boolean isSetUpdateSequenceNum() {
        return __isset_vector[5];
    }

    public void setUpdateSequenceNumIsSet(boolean value) {
        __isset_vector[5] = value;
    }

    public String getNotebookGuid() {
        return this.notebookGuid;
    }

    public void setNotebookGuid(String notebookGuid) {
        this.notebookGuid = notebookGuid;
    }

    public boolean isSetNotebookGuid() {
        return this.notebookGuid != null;
    }

    public void setNotebookGuidIsSet(boolean value) {
        if (!value) {
            this.notebookGuid = null;
        }
    }

    public List<String> getTagGuids() {
        return this.tagGuids;
    }

    /**
     * The caller's list is stored by reference. Later changes the caller makes to it show up here
     * and in write().
     */
    public void setTagGuids(List<String> tagGuids) {
        this.tagGuids = tagGuids;
    }

    public boolean isSetTagGuids() {
        return this.tagGuids != null;
    }

    public void setTagGuidsIsSet(boolean value) {
        if (!value) {
            this.tagGuids = null;
        }
    }

    /**
     * Returns 0 both for an unset list and for an empty one. Use isSetTagGuids() to tell them
     * apart, since write() sends an empty list but omits a null one.
     */
    public int getTagGuidsSize() {
        return this.tagGuids == null ? 0 : this.tagGuids.size();
    }

    /**
     * Creates the list on first use, so the field is set after a single call. For example,
     * addToTagGuids on a fresh note yields a one-element list, and field 12 is then written.
     */
    public void addToTagGuids(String elem) {
        if (this.tagGuids == null) {
            this.tagGuids = new ArrayList<>();
        }
        this.tagGuids.add(elem);
    }

    public List<Resource> getResources() {
        return this.resources;
    }

    public void setResources(List<Resource> resources) {
        this.resources = resources;
    }

    public boolean isSetResources() {
        return this.resources != null;
    }

    public void setResourcesIsSet(boolean value) {
        if (!value) {
            this.resources = null;
        }
    }

    public int getResourcesSize() {
        return this.resources == null ? 0 : this.resources.size();
    }

    /**
     * Creates the list on first use, so field 13 counts as set from the first resource added.
     */
    public void addToResources(Resource elem) {
        if (this.resources == null) {
            this.resources = new ArrayList<>();
        }
        this.resources.add(elem);
    }

    public NoteAttributes getAttributes() {
        return this.attributes;
    }

    public void setAttributes(NoteAttributes attributes) {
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

    public List<String> getTagNames() {
        return this.tagNames;
    }

    public void setTagNames(List<String> tagNames) {
        this.tagNames = tagNames;
    }

    public boolean isSetTagNames() {
        return this.tagNames != null;
    }

    public void setTagNamesIsSet(boolean value) {
        if (!value) {
            this.tagNames = null;
        }
    }

    public int getTagNamesSize() {
        return this.tagNames == null ? 0 : this.tagNames.size();
    }

    public void addToTagNames(String elem) {
        if (this.tagNames == null) {
            this.tagNames = new ArrayList<>();
        }
        this.tagNames.add(elem);
    }

    /**
     * Decodes one struct into this object in place. Fields absent from the stream keep their prior
     * values and flags, while a list or struct that is present replaces the old one entirely.
     */
    @Override
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            // Wire type 0 is the stop marker that ends the field sequence.
            if (field.type == 0) {
                break;
            }
            switch (field.id) {
                case 1:
                    if (field.type == 11) {
                        this.guid = iprot.readString();
                    } else {
                        // A known id arriving with the wrong wire type is skipped, so guid keeps
                        // its previous value instead of the read failing.
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 2:
                    if (field.type == 11) {
                        this.title = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 3:
                    if (field.type == 11) {
                        this.content = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 4:
                    if (field.type == 11) {
                        // readBinary keeps the raw bytes rather than decoding them as text, even
                        // though the wire type matches a string's.
                        this.contentHash = iprot.readBinary();
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 5:
                    if (field.type == 8) {
                        this.contentLength = iprot.readI32();
                        __isset_vector[0] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 6:
                    if (field.type == 10) {
                        this.created = iprot.readI64();
                        __isset_vector[1] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 7:
                    if (field.type == 10) {
                        this.updated = iprot.readI64();
                        __isset_vector[2] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 8:
                    if (field.type == 10) {
                        this.deleted = iprot.readI64();
                        __isset_vector[3] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 9:
                    if (field.type == 2) {
                        // A false on the wire still raises slot 4, so a read followed by a write
                        // keeps field 9.
                        this.active = iprot.readBool();
                        __isset_vector[4] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 10:
                    if (field.type == 8) {
                        this.updateSequenceNum = iprot.readI32();
                        __isset_vector[5] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 11:
                    if (field.type == 11) {
                        this.notebookGuid = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 12:
                    if (field.type == 15) {
                        TList list = iprot.readListBegin();
                        // The declared element count both pre-sizes the list and bounds the loop.
                        // For example, a header of size 3 reads exactly three strings before
                        // readListEnd().
                        this.tagGuids = new ArrayList<>(list.size);
                        for (int i = 0; i < list.size; i++) {
                            String elem = iprot.readString();
                            this.tagGuids.add(elem);
                        }
                        iprot.readListEnd();
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 13:
                    if (field.type == 15) {
                        // Resources arrive as a list of structs, and each one is decoded whole
                        // before the next element begins.
                        TList list = iprot.readListBegin();
                        this.resources = new ArrayList<>(list.size);
                        for (int i = 0; i < list.size; i++) {
                            // A fresh Resource fills itself from the stream, consuming the nested
                            // struct's fields up to its own end.
                            Resource elem = new Resource();
                            elem.read(iprot);
                            this.resources.add(elem);
                        }
                        iprot.readListEnd();
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 14:
                    if (field.type == 12) {
                        // A new NoteAttributes is built on each read, so attributes from an
                        // earlier read are replaced rather than merged.
                        this.attributes = new NoteAttributes();
                        this.attributes.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 15:
                    if (field.type == 15) {
                        TList list = iprot.readListBegin();
                        this.tagNames = new ArrayList<>(list.size);
                        for (int i = 0; i < list.size; i++) {
                            String elem = iprot.readString();
                            this.tagNames.add(elem);
                        }
                        iprot.readListEnd();
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                // Ids outside 1 to 15 are skipped, so streams carrying extra fields still parse.
                default:
                    TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    break;
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }

    /**
     * Emits only set fields, in ascending id order, and ends with a stop marker so the reader's
     * loop terminates.
     */
    @Override
    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (isSetGuid()) {
            oprot.writeFieldBegin(GUID_FIELD);
            oprot.writeString(this.guid);
            oprot.writeFieldEnd();
        }
        if (isSetTitle()) {
            oprot.writeFieldBegin(TITLE_FIELD);
            oprot.writeString(this.title);
            oprot.writeFieldEnd();
        }
        if (isSetContent()) {
            oprot.writeFieldBegin(CONTENT_FIELD);
            oprot.writeString(this.content);
            oprot.writeFieldEnd();
        }
        if (isSetContentHash()) {
            oprot.writeFieldBegin(CONTENTHASH_FIELD);
            oprot.writeBinary(this.contentHash);
            oprot.writeFieldEnd();
        }
        if (isSetContentLength()) {
            oprot.writeFieldBegin(CONTENTLENGTH_FIELD);
            oprot.writeI32(this.contentLength);
            oprot.writeFieldEnd();
        }
        if (isSetCreated()) {
            oprot.writeFieldBegin(CREATED_FIELD);
            oprot.writeI64(this.created);
            oprot.writeFieldEnd();
        }
        if (isSetUpdated()) {
            oprot.writeFieldBegin(UPDATED_FIELD);
            oprot.writeI64(this.updated);
            oprot.writeFieldEnd();
        }
        if (isSetDeleted()) {
            oprot.writeFieldBegin(DELETED_FIELD);
            oprot.writeI64(this.deleted);
            oprot.writeFieldEnd();
        }
        if (isSetActive()) {
            oprot.writeFieldBegin(ACTIVE_FIELD);
            oprot.writeBool(this.active);
            oprot.writeFieldEnd();
        }
        if (isSetUpdateSequenceNum()) {
            oprot.writeFieldBegin(UPDATESEQUENCENUM_FIELD);
            oprot.writeI32(this.updateSequenceNum);
            oprot.writeFieldEnd();
        }
        if (isSetNotebookGuid()) {
            oprot.writeFieldBegin(NOTEBOOKGUID_FIELD);
            oprot.writeString(this.notebookGuid);
            oprot.writeFieldEnd();
        }
        if (isSetTagGuids()) {
            oprot.writeFieldBegin(TAGGUIDS_FIELD);
            // The header carries element type 11 and the count, which read() uses to size the list
            // and bound its loop.
            oprot.writeListBegin(new TList((byte) 11, this.tagGuids.size()));
            for (String elem : this.tagGuids) {
                oprot.writeString(elem);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        if (isSetResources()) {
            oprot.writeFieldBegin(RESOURCES_FIELD);
            // Element type 12 marks each Resource as a nested struct, which is written by that
            // Resource's own write().
            oprot.writeListBegin(new TList((byte) 12, this.resources.size()));
            for (Resource elem : this.resources) {
                elem.write(oprot);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        if (isSetAttributes()) {
            oprot.writeFieldBegin(ATTRIBUTES_FIELD);
            this.attributes.write(oprot);
            oprot.writeFieldEnd();
        }
        if (isSetTagNames()) {
            oprot.writeFieldBegin(TAGNAMES_FIELD);
            oprot.writeListBegin(new TList((byte) 11, this.tagNames.size()));
            for (String elem : this.tagNames) {
                oprot.writeString(elem);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /**
     * A field is compared only when it is set on both sides. If it is set on one side and unset on
     * the other, the notes are unequal.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ConflictInfo)) {
            return false;
        }
        ConflictInfo that = (ConflictInfo) other;
        if (isSetGuid() != that.isSetGuid() || (isSetGuid() && !(Objects.equals(this.guid, that.guid)))) {
            return false;
        }
        if (isSetTitle() != that.isSetTitle() || (isSetTitle() && !(Objects.equals(this.title, that.title)))) {
            return false;
        }
        if (isSetContent() != that.isSetContent() || (isSetContent() && !(Objects.equals(this.content, that.content)))) {
            return false;
        }
        // Arrays.equals compares the hash bytes by content; a plain equals on arrays would compare
        // identity.
        if (isSetContentHash() != that.isSetContentHash() || (isSetContentHash() && !(java.util.Arrays.equals(this.contentHash, that.contentHash)))) {
            return false;
        }
        // Unset primitives match regardless of the stored number. For example, two notes whose
        // contentLength flags are down but which hold 5 and 7 are still equal here.
        if (isSetContentLength() != that.isSetContentLength() || (isSetContentLength() && !(this.contentLength == that.contentLength))) {
            return false;
        }
        if (isSetCreated() != that.isSetCreated() || (isSetCreated() && !(this.created == that.created))) {
            return false;
        }
        if (isSetUpdated() != that.isSetUpdated() || (isSetUpdated() && !(this.updated == that.updated))) {
            return false;
        }
        if (isSetDeleted() != that.isSetDeleted() || (isSetDeleted() && !(this.deleted == that.deleted))) {
            return false;
        }
        if (isSetActive() != that.isSetActive() || (isSetActive() && !(this.active == that.active))) {
            return false;
        }
        if (isSetUpdateSequenceNum() != that.isSetUpdateSequenceNum() || (isSetUpdateSequenceNum() && !(this.updateSequenceNum == that.updateSequenceNum))) {
            return false;
        }
        if (isSetNotebookGuid() != that.isSetNotebookGuid() || (isSetNotebookGuid() && !(Objects.equals(this.notebookGuid, that.notebookGuid)))) {
            return false;
        }
        // List equality depends on order as well as content, so the same tag ids in a different
        // order make the notes unequal.
        if (isSetTagGuids() != that.isSetTagGuids() || (isSetTagGuids() && !(Objects.equals(this.tagGuids, that.tagGuids)))) {
            return false;
        }
        if (isSetResources() != that.isSetResources() || (isSetResources() && !(Objects.equals(this.resources, that.resources)))) {
            return false;
        }
        if (isSetAttributes() != that.isSetAttributes() || (isSetAttributes() && !(Objects.equals(this.attributes, that.attributes)))) {
            return false;
        }
        if (isSetTagNames() != that.isSetTagNames() || (isSetTagNames() && !(Objects.equals(this.tagNames, that.tagNames)))) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Unset primitives contribute null rather than their default. An unset updateSequenceNum
        // and one set to 0 therefore hash differently, matching how equals() separates them.
        return Objects.hash(guid, title, content, isSetContentLength() ? contentLength : null, isSetCreated() ? created : null, isSetUpdated() ? updated : null, isSetDeleted() ? deleted : null, isSetActive() ? active : null, isSetUpdateSequenceNum() ? updateSequenceNum : null, notebookGuid, tagGuids, resources, attributes, tagNames);
    }
}
