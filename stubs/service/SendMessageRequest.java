// Stand-in for the maker's note store thrift struct that carries the parameters of emailing a note
// (note store call "emailNote"): field 1 guid (string), 2 note (Note struct), 3 toAddresses (list of
// string), 4 ccAddresses (list of string), 5 subject (string), 6 message (string). Only what callers set
// is written.
package service;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

import java.util.List;

import tiers.ConflictInfo;

/**
 * Unlike a generated Thrift struct, this stub has no read method and does not implement TBase, so
 * it can only be written, never parsed from a reply.
 */
public class SendMessageRequest {
    private String guid;
    private ConflictInfo note;
    private List<String> toAddresses;
    private List<String> ccAddresses;
    private String subject;
    private String message;

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setNote(ConflictInfo note) {
        this.note = note;
    }

    public void setToAddresses(List<String> toAddresses) {
        this.toAddresses = toAddresses;
    }

    public void setCcAddresses(List<String> ccAddresses) {
        this.ccAddresses = ccAddresses;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(new TStruct("NoteEmailParameters"));
        writeString(oprot, "guid", 1, guid);
        if (note != null) {
            oprot.writeFieldBegin(new TField("note", TType.STRUCT, (short) 2));
            note.write(oprot);
            oprot.writeFieldEnd();
        }
        writeList(oprot, "toAddresses", 3, toAddresses);
        writeList(oprot, "ccAddresses", 4, ccAddresses);
        writeString(oprot, "subject", 5, subject);
        writeString(oprot, "message", 6, message);
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    private static void writeString(TProtocol oprot, String name, int id, String value) throws TException {
        if (value != null) {
            oprot.writeFieldBegin(new TField(name, TType.STRING, (short) id));
            oprot.writeString(value);
            oprot.writeFieldEnd();
        }
    }

    private static void writeList(TProtocol oprot, String name, int id, List<String> values) throws TException {
        if (values != null) {
            oprot.writeFieldBegin(new TField(name, TType.LIST, (short) id));
            oprot.writeListBegin(new TList(TType.STRING, values.size()));
            for (String value : values) {
                oprot.writeString(value);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
    }
}
