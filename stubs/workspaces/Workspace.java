// Stand-in for the maker's thrift struct Workspace (a shared space as the service holds it): the fields the
// local workspaces table keeps. Wire form (numbered here in the table's column order): field 1 guid (string),
// 2 contactId (i32), 3 name (string), 4 backingNotebookGuid (string), 5 serviceCreated (i64),
// 6 serviceUpdated (i64), 7 userId (i32), 8 updateSequenceNum (i32), 9 sharingUpdateCounter (i64),
// 10 descriptionText (string), 11 workspaceType (i32). Unset (null) fields are not written; unknown ones skipped.
package workspaces;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;

public class Workspace implements TBase<Workspace> {
    private static final TStruct STRUCT_DESC = new TStruct("Workspace");
    private static final TField GUID_FIELD = new TField("guid", (byte) 11, (short) 1);
    private static final TField CONTACT_ID_FIELD = new TField("contactId", (byte) 8, (short) 2);
    private static final TField NAME_FIELD = new TField("name", (byte) 11, (short) 3);
    private static final TField BACKING_NOTEBOOK_GUID_FIELD = new TField("backingNotebookGuid", (byte) 11, (short) 4);
    private static final TField SERVICE_CREATED_FIELD = new TField("serviceCreated", (byte) 10, (short) 5);
    private static final TField SERVICE_UPDATED_FIELD = new TField("serviceUpdated", (byte) 10, (short) 6);
    private static final TField USER_ID_FIELD = new TField("userId", (byte) 8, (short) 7);
    private static final TField UPDATE_SEQUENCE_NUM_FIELD = new TField("updateSequenceNum", (byte) 8, (short) 8);
    private static final TField SHARING_UPDATE_COUNTER_FIELD = new TField("sharingUpdateCounter", (byte) 10, (short) 9);
    private static final TField DESCRIPTION_TEXT_FIELD = new TField("descriptionText", (byte) 11, (short) 10);
    private static final TField WORKSPACE_TYPE_FIELD = new TField("workspaceType", (byte) 8, (short) 11);

    private String guid;
    private Integer contactId;
    private String name;
    private String backingNotebookGuid;
    private Long serviceCreated;
    private Long serviceUpdated;
    private Integer userId;
    private Integer updateSequenceNum;
    private Long sharingUpdateCounter;
    private String descriptionText;
    private Integer workspaceType;

    public String getGuid() { return guid; }
    public void setGuid(String guid) { this.guid = guid; }
    public Integer getContactId() { return contactId; }
    public void setContactId(Integer contactId) { this.contactId = contactId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getBackingNotebookGuid() { return backingNotebookGuid; }
    public void setBackingNotebookGuid(String backingNotebookGuid) { this.backingNotebookGuid = backingNotebookGuid; }
    public Long getServiceCreated() { return serviceCreated; }
    public void setServiceCreated(Long serviceCreated) { this.serviceCreated = serviceCreated; }
    public Long getServiceUpdated() { return serviceUpdated; }
    public void setServiceUpdated(Long serviceUpdated) { this.serviceUpdated = serviceUpdated; }
    public Integer getUserId() { return userId; }
    public void setUserId(Integer userId) { this.userId = userId; }
    public Integer getUpdateSequenceNum() { return updateSequenceNum; }
    public void setUpdateSequenceNum(Integer updateSequenceNum) { this.updateSequenceNum = updateSequenceNum; }
    public Long getSharingUpdateCounter() { return sharingUpdateCounter; }
    public void setSharingUpdateCounter(Long sharingUpdateCounter) { this.sharingUpdateCounter = sharingUpdateCounter; }
    public String getDescriptionText() { return descriptionText; }
    public void setDescriptionText(String descriptionText) { this.descriptionText = descriptionText; }
    public Integer getWorkspaceType() { return workspaceType; }
    public void setWorkspaceType(Integer workspaceType) { this.workspaceType = workspaceType; }

    @Override
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == 0) {
                break;
            }
            if (field.id == 1 && field.type == 11) {
                guid = iprot.readString();
            } else if (field.id == 2 && field.type == 8) {
                contactId = iprot.readI32();
            } else if (field.id == 3 && field.type == 11) {
                name = iprot.readString();
            } else if (field.id == 4 && field.type == 11) {
                backingNotebookGuid = iprot.readString();
            } else if (field.id == 5 && field.type == 10) {
                serviceCreated = iprot.readI64();
            } else if (field.id == 6 && field.type == 10) {
                serviceUpdated = iprot.readI64();
            } else if (field.id == 7 && field.type == 8) {
                userId = iprot.readI32();
            } else if (field.id == 8 && field.type == 8) {
                updateSequenceNum = iprot.readI32();
            } else if (field.id == 9 && field.type == 10) {
                sharingUpdateCounter = iprot.readI64();
            } else if (field.id == 10 && field.type == 11) {
                descriptionText = iprot.readString();
            } else if (field.id == 11 && field.type == 8) {
                workspaceType = iprot.readI32();
            } else {
                TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        writeString(oprot, GUID_FIELD, guid);
        writeI32(oprot, CONTACT_ID_FIELD, contactId);
        writeString(oprot, NAME_FIELD, name);
        writeString(oprot, BACKING_NOTEBOOK_GUID_FIELD, backingNotebookGuid);
        writeI64(oprot, SERVICE_CREATED_FIELD, serviceCreated);
        writeI64(oprot, SERVICE_UPDATED_FIELD, serviceUpdated);
        writeI32(oprot, USER_ID_FIELD, userId);
        writeI32(oprot, UPDATE_SEQUENCE_NUM_FIELD, updateSequenceNum);
        writeI64(oprot, SHARING_UPDATE_COUNTER_FIELD, sharingUpdateCounter);
        writeString(oprot, DESCRIPTION_TEXT_FIELD, descriptionText);
        writeI32(oprot, WORKSPACE_TYPE_FIELD, workspaceType);
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    private static void writeString(TProtocol oprot, TField field, String value) throws TException {
        if (value != null) {
            oprot.writeFieldBegin(field);
            oprot.writeString(value);
            oprot.writeFieldEnd();
        }
    }

    private static void writeI32(TProtocol oprot, TField field, Integer value) throws TException {
        if (value != null) {
            oprot.writeFieldBegin(field);
            oprot.writeI32(value);
            oprot.writeFieldEnd();
        }
    }

    private static void writeI64(TProtocol oprot, TField field, Long value) throws TException {
        if (value != null) {
            oprot.writeFieldBegin(field);
            oprot.writeI64(value);
            oprot.writeFieldEnd();
        }
    }
}
