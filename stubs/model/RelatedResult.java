// Stand-in for the maker's API struct RelatedResult (the reply of findRelatedNotes): only the members this tree reads. Its one
// field read is 1 notes (a list of notes); other fields are skipped.
package model;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

import java.util.ArrayList;
import java.util.List;

import tiers.ConflictInfo;

public class RelatedResult implements TBase<RelatedResult> {
    private static final TStruct STRUCT_DESC = new TStruct("RelatedResult");

    private final List<ConflictInfo> notes = new ArrayList<>();

    /** The related notes; empty when the server sent none. */
    public List<ConflictInfo> getNotes() {
        return notes;
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        notes.clear();
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            if (field.id == 1 && field.type == TType.LIST) {
                TList list = iprot.readListBegin();
                for (int i = 0; i < list.size; i++) {
                    ConflictInfo note = new ConflictInfo();
                    note.read(iprot);
                    notes.add(note);
                }
                iprot.readListEnd();
            } else {
                TProtocolUtil.skip(iprot, field.type, 64);
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
