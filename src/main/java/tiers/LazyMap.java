/*
 * Holds a bare set of keys, a key-to-value map, or both, each optional, and converts them to and
 * from a Thrift protocol. Presence is simply non-null for both collections. read builds fresh
 * collections from the stream, and write emits each non-null collection with its element count
 * first. equals and hashCode compare the two collections directly.
 */
package tiers;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TMap;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TSet;
import com.evernote.thrift.protocol.TStruct;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * App data of a note or resource: the keys alone ({@link #getKeysOnly}) or the keys with their
 * values ({@link #getFullMap}). Wire form: field 1 a set of strings, field 2 a string map.
 */
public class LazyMap implements TBase<LazyMap>, java.io.Serializable {
    private static final TStruct STRUCT_DESC = new TStruct("LazyMap");
    private static final TField KEYS_ONLY_FIELD = new TField("keysOnly", (byte) 14, (short) 1);
    private static final TField FULL_MAP_FIELD = new TField("fullMap", (byte) 13, (short) 2);
    /**
     * The getters and setters hand over this very reference, so changes a caller makes to a
     * returned set or map show up in later writes.
     */
    private Set<String> keysOnly;
    private Map<String, String> fullMap;

    public Set<String> getKeysOnly() {
        return keysOnly;
    }

    public void setKeysOnly(Set<String> keysOnly) {
        this.keysOnly = keysOnly;
    }

    public boolean isSetKeysOnly() {
        return keysOnly != null;
    }

    public Map<String, String> getFullMap() {
        return fullMap;
    }

    public void setFullMap(Map<String, String> fullMap) {
        this.fullMap = fullMap;
    }

    public boolean isSetFullMap() {
        return fullMap != null;
    }

    /**
     * Creates an empty HashMap on first use, so fullMap becomes present even if it was null; a
     * repeated key replaces its value.
     */
    public void putToFullMap(String key, String value) {
        if (fullMap == null) {
            fullMap = new HashMap<>();
        }
        fullMap.put(key, value);
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == 0) {
                break;
            }
            // Both the id and the wire type must match, so a set arriving under id 2, for example,
            // is skipped as unknown.
            if (field.id == 1 && field.type == 14) {
                TSet set = iprot.readSetBegin();
                // Sized at twice the element count so the default 0.75 load factor is not reached
                // while filling: 3 keys ask for capacity 6, and 6 × 0.75 = 4.5 exceeds 3. Repeated
                // keys in the stream collapse to one.
                keysOnly = new HashSet<>(2 * set.size);
                for (int i = 0; i < set.size; i++) {
                    keysOnly.add(iprot.readString());
                }
                iprot.readSetEnd();
            } else if (field.id == 2 && field.type == 13) {
                TMap map = iprot.readMapBegin();
                // Replaces any earlier map instead of merging into it; if a key repeats in the
                // stream, its last value wins.
                fullMap = new HashMap<>(2 * map.size);
                for (int i = 0; i < map.size; i++) {
                    String key = iprot.readString();
                    fullMap.put(key, iprot.readString());
                }
                iprot.readMapEnd();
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
        if (keysOnly != null) {
            oprot.writeFieldBegin(KEYS_ONLY_FIELD);
            // Element type 11 marks strings, and the count written up front must equal the number
            // of strings that follow.
            oprot.writeSetBegin(new TSet((byte) 11, keysOnly.size()));
            for (String key : keysOnly) {
                oprot.writeString(key);
            }
            oprot.writeSetEnd();
            oprot.writeFieldEnd();
        }
        if (fullMap != null) {
            oprot.writeFieldBegin(FULL_MAP_FIELD);
            oprot.writeMapBegin(new TMap((byte) 11, (byte) 11, fullMap.size()));
            // A HashMap's iteration order is unspecified, so the entries of equal maps may be
            // written in different orders.
            for (Map.Entry<String, String> entry : fullMap.entrySet()) {
                oprot.writeString(entry.getKey());
                oprot.writeString(entry.getValue());
            }
            oprot.writeMapEnd();
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /**
     * Compares the two collections by content, so an empty set differs from an absent one; a null
     * argument fails instanceof.
     */
    @Override
    public boolean equals(Object other) {
        if (!(other instanceof LazyMap)) {
            return false;
        }
        LazyMap that = (LazyMap) other;
        return Objects.equals(keysOnly, that.keysOnly) && Objects.equals(fullMap, that.fullMap);
    }

    @Override
    public int hashCode() {
        return Objects.hash(keysOnly, fullMap);
    }
}
