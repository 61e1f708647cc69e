// Stand-in for the note store API's Tag (a tag of the account, as the sync sends and receives it): its guid, name,
// parent and update sequence number. Wire form: field 1 guid, 2 name, 3 parentGuid (strings), 4 updateSequenceNum
// (i32); other fields are skipped.
package types;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;

public class Tag implements TBase<Tag> {
    private static final TStruct STRUCT_DESC = new TStruct("Tag");

    private String guid;
    private String name;
    private String parentGuid;
    private int updateSequenceNum;

    public Tag() {
    }

    public Tag(String guid, String name, String parentGuid) {
        this.guid = guid;
        this.name = name;
        this.parentGuid = parentGuid;
    }

    public String getGuid() {
        return guid;
    }

    public String getName() {
        return name;
    }

    public String getParentGuid() {
        return parentGuid;
    }

    public int getUpdateSequenceNum() {
        return updateSequenceNum;
    }

    public void setUpdateSequenceNum(int updateSequenceNum) {
        this.updateSequenceNum = updateSequenceNum;
    }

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
            } else if (field.id == 2 && field.type == 11) {
                name = iprot.readString();
            } else if (field.id == 3 && field.type == 11) {
                parentGuid = iprot.readString();
            } else if (field.id == 4 && field.type == 8) {
                updateSequenceNum = iprot.readI32();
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
        String[] strings = {guid, name, parentGuid};
        for (int i = 0; i < strings.length; i++) {
            if (strings[i] != null) {
                oprot.writeFieldBegin(new TField("", (byte) 11, (short) (i + 1)));
                oprot.writeString(strings[i]);
                oprot.writeFieldEnd();
            }
        }
        // Unlike the library's Tag, where updateSequenceNum is optional and written only once set,
        // this stub keeps no set flags and always writes it, so a tag whose number was never set
        // goes out with 0.
        oprot.writeFieldBegin(new TField("updateSequenceNum", (byte) 8, (short) 4));
        oprot.writeI32(updateSequenceNum);
        oprot.writeFieldEnd();
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
