// Stand-in for the note store API's SyncChunk: what changed in an account after an update sequence number, as the
// note store's getSyncChunk answers it. Wire form: field 1 chunkHighUSN (the highest USN in the chunk), 2 updateCount
// (the account's highest USN) (i32s); 3 notebooks, 4 tags, 5 notes (without content), 6 linkedNotebooks (lists of
// structs); 7 expungedNotebooks, 8 expungedTags, 9 expungedNotes, 10 expungedLinkedNotebooks (lists of guids).
package syncapi;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import tiers.ConflictInfo;
import tiers.FallbackPayload;
import tiers.SyncItem;
import types.Tag;

public class SyncChunk implements TBase<SyncChunk> {
    private static final TStruct STRUCT_DESC = new TStruct("SyncChunk");

    public int chunkHighUSN;
    public int updateCount;
    public final List<SyncItem> notebooks = new ArrayList<>();
    public final List<Tag> tags = new ArrayList<>();
    public final List<ConflictInfo> notes = new ArrayList<>();
    public final List<FallbackPayload> linkedNotebooks = new ArrayList<>();
    public final List<String> expungedNotebooks = new ArrayList<>();
    public final List<String> expungedTags = new ArrayList<>();
    public final List<String> expungedNotes = new ArrayList<>();
    public final List<String> expungedLinkedNotebooks = new ArrayList<>();

    @Override
    public void read(TProtocol iprot) throws TException {
        // Reading appends to the lists already held rather than replacing them, so reading twice
        // into one object piles up both chunks' items, unlike generated Thrift code, which puts a
        // new list in each field it reads.
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == 0) {
                break;
            }
            if (field.id == 1 && field.type == 8) {
                chunkHighUSN = iprot.readI32();
            } else if (field.id == 2 && field.type == 8) {
                updateCount = iprot.readI32();
            } else if (field.id == 3 && field.type == 15) {
                readStructs(iprot, notebooks, SyncItem::new);
            } else if (field.id == 4 && field.type == 15) {
                readStructs(iprot, tags, Tag::new);
            } else if (field.id == 5 && field.type == 15) {
                readStructs(iprot, notes, ConflictInfo::new);
            } else if (field.id == 6 && field.type == 15) {
                readStructs(iprot, linkedNotebooks, FallbackPayload::new);
            } else if (field.id >= 7 && field.id <= 10 && field.type == 15) {
                List<String> guids = expunged()[field.id - 7];
                TList list = iprot.readListBegin();
                for (int i = 0; i < list.size; i++) {
                    guids.add(iprot.readString());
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
        // Every field is written each time, lists too even when empty, whereas generated Thrift
        // code writes an optional field only when it is set.
        oprot.writeStructBegin(STRUCT_DESC);
        int[] numbers = {chunkHighUSN, updateCount};
        for (int i = 0; i < numbers.length; i++) {
            oprot.writeFieldBegin(new TField("", (byte) 8, (short) (i + 1)));
            oprot.writeI32(numbers[i]);
            oprot.writeFieldEnd();
        }
        List<?>[] structs = {notebooks, tags, notes, linkedNotebooks};
        for (int i = 0; i < structs.length; i++) {
            oprot.writeFieldBegin(new TField("", (byte) 15, (short) (i + 3)));
            oprot.writeListBegin(new TList((byte) 12, structs[i].size()));
            for (Object struct : structs[i]) {
                ((TBase<?>) struct).write(oprot);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        List<String>[] expunged = expunged();
        for (int i = 0; i < expunged.length; i++) {
            oprot.writeFieldBegin(new TField("", (byte) 15, (short) (i + 7)));
            oprot.writeListBegin(new TList((byte) 11, expunged[i].size()));
            for (String guid : expunged[i]) {
                oprot.writeString(guid);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @SuppressWarnings("unchecked")
    private List<String>[] expunged() {
        return new List[] {expungedNotebooks, expungedTags, expungedNotes, expungedLinkedNotebooks};
    }

    private static <T extends TBase<?>> void readStructs(TProtocol iprot, List<T> into, Supplier<T> make) throws TException {
        TList list = iprot.readListBegin();
        for (int i = 0; i < list.size; i++) {
            T struct = make.get();
            struct.read(iprot);
            into.add(struct);
        }
        iprot.readListEnd();
    }
}
