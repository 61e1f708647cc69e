// Stand-in for the note store API's answer listing a shared notebook's members (its share relationships): only
// the memberships. Wire form: field 1 memberships (list of structs); other fields are skipped.
package notestore;

import app.model.NotebookDataSource;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;

import java.util.ArrayList;
import java.util.List;

public class NotebookMemberships implements TBase<NotebookMemberships> {
    private static final TStruct STRUCT_DESC = new TStruct("ShareRelationships");
    private static final TField MEMBERSHIPS_FIELD = new TField("memberships", (byte) 15, (short) 1);

    private List<NotebookDataSource> memberships;

    /**
     * Null until read meets field 1, and this stub has no setter. A generated Thrift struct also
     * offers setMemberships and isSetMemberships.
     */
    public List<NotebookDataSource> getMemberships() {
        return memberships;
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == 0) {
                break;
            }
            if (field.id == 1 && field.type == 15) {
                TList list = iprot.readListBegin();
                memberships = new ArrayList<>(list.size);
                for (int i = 0; i < list.size; i++) {
                    NotebookDataSource member = new NotebookDataSource();
                    member.read(iprot);
                    memberships.add(member);
                }
                iprot.readListEnd();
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
        if (memberships != null) {
            oprot.writeFieldBegin(MEMBERSHIPS_FIELD);
            oprot.writeListBegin(new TList((byte) 12, memberships.size()));
            for (NotebookDataSource member : memberships) {
                member.write(oprot);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
