/*
 * Holds a Thrift struct with an optional 32-bit update sequence number under id 1 and an optional
 * map from string keys to string lists under id 2. The number is a primitive, so its presence is
 * kept in a separate flag array, while the map counts as present when its reference is non-null.
 * read fills both from a protocol stream in any field order, and write emits the present ones in
 * id order, writing map and list headers byte by byte before the final stop byte. equals compares
 * only fields present on at least one side.
 */
package app.model;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TMap;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class UserPreferences implements TBase<UserPreferences> {
    private static final TField UPDATE_SEQUENCE_NUM_FIELD = new TField("updateSequenceNum", (byte) 8, (short) 1);
    private static final TField PREFERENCES_FIELD = new TField("preferences", (byte) 13, (short) 2);
    private Map<String, List<String>> preferences;
    /**
     * Slot 0 is the presence flag for updateSequenceNum; the int itself defaults to 0 whether or
     * not it was ever set.
     */
    private boolean[] __isset_vector = new boolean[1];
    private int updateSequenceNum;

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof UserPreferences)) {
            return false;
        }
        if (this == other) {
            return true;
        }
        UserPreferences that = (UserPreferences) other;
        boolean this_present_updateSequenceNum = isSetUpdateSequenceNum();
        boolean that_present_updateSequenceNum = that.isSetUpdateSequenceNum();
        // Unset numbers are ignored: two instances with the flag cleared compare equal even if one
        // holds 5 and the other 9.
        if (this_present_updateSequenceNum || that_present_updateSequenceNum) {
            if (!(this_present_updateSequenceNum && that_present_updateSequenceNum) || this.updateSequenceNum != that.updateSequenceNum) {
                return false;
            }
        }
        boolean this_present_preferences = isSetPreferences();
        boolean that_present_preferences = that.isSetPreferences();
        if (this_present_preferences || that_present_preferences) {
            if (!(this_present_preferences && that_present_preferences) || !this.preferences.equals(that.preferences)) {
                return false;
            }
        }
        return true;
    }

    public Map<String, List<String>> getPreferences() {
        return this.preferences;
    }

    public int getUpdateSequenceNum() {
        return this.updateSequenceNum;
    }

    public boolean isSetPreferences() {
        return this.preferences != null;
    }

    public boolean isSetUpdateSequenceNum() {
        return this.__isset_vector[0];
    }

    public void putToPreferences(String key, List<String> val) {
        // Creates the map on first use, so after any put isSetPreferences reports true; putting an
        // existing key replaces its list.
        if (this.preferences == null) {
            this.preferences = new HashMap<>();
        }
        this.preferences.put(key, val);
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        Objects.requireNonNull(iprot);
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == 0) {
                return;
            }
            switch (field.id) {
                case 1:
                    if (field.type == 8) {
                        // The flag is raised alongside the value so write and equals see the
                        // number as present, even when the received value is 0.
                        this.updateSequenceNum = iprot.readI32();
                        setUpdateSequenceNumIsSet(true);
                        break;
                    }
                    TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    break;
                case 2:
                    if (field.type == 13) {
                        TMap map = iprot.readMapBegin();
                        // A capacity of twice the count keeps the HashMap under its 0.75 load
                        // factor; for 3 entries it asks for 6, rounds up to 8, and the resulting
                        // threshold of 6 holds all 3 without resizing.
                        this.preferences = new HashMap<>(map.size * 2);
                        for (int i = 0; i < map.size; i++) {
                            // Each key is read as a string and each value as a list of strings; a
                            // repeated key replaces the earlier list, and a count of 0 still
                            // leaves a set, empty map.
                            String _key0 = iprot.readString();
                            TList list = iprot.readListBegin();
                            List<String> _val1 = new ArrayList<>(list.size);
                            for (int _i2 = 0; _i2 < list.size; _i2++) {
                                _val1.add(iprot.readString());
                            }
                            this.preferences.put(_key0, _val1);
                        }
                        break;
                    }
                    TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    break;
            }
        }
    }

    public void setPreferences(Map<String, List<String>> map) {
        this.preferences = map;
    }

    /**
     * Only false has an effect; the map becomes present only through setPreferences,
     * putToPreferences or read.
     */
    public void setPreferencesIsSet(boolean value) {
        if (!value) {
            this.preferences = null;
        }
    }

    public void setUpdateSequenceNum(int val) {
        this.updateSequenceNum = val;
        setUpdateSequenceNumIsSet(true);
    }

    /**
     * Clearing the flag keeps the stored int, so getUpdateSequenceNum still returns it while write
     * omits it.
     */
    public void setUpdateSequenceNumIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        // oprot must be a TBinaryProtocol, since the map and list headers and the stop byte are
        // written through casts to that class.
        Objects.requireNonNull(oprot);
        if (isSetUpdateSequenceNum()) {
            oprot.writeFieldBegin(UPDATE_SEQUENCE_NUM_FIELD);
            oprot.writeI32(this.updateSequenceNum);
        }
        if (isSetPreferences()) {
            oprot.writeFieldBegin(PREFERENCES_FIELD);
            // The count is taken from the map before iteration and must equal the entries written;
            // every list value must be non-null because its size is read.
            int size = this.preferences.size();
            // Map header: string keys, list values, entry count
            ((TBinaryProtocol) oprot).writeByte((byte) 11);
            ((TBinaryProtocol) oprot).writeByte((byte) 15);
            ((TBinaryProtocol) oprot).writeI32(size);
            for (Map.Entry<String, List<String>> entry : this.preferences.entrySet()) {
                oprot.writeString(entry.getKey());
                int listSize = entry.getValue().size();
                // List header: string elements, element count
                ((TBinaryProtocol) oprot).writeByte((byte) 11);
                ((TBinaryProtocol) oprot).writeI32(listSize);
                for (String _iter4 : entry.getValue()) {
                    oprot.writeString(_iter4);
                }
            }
        }
        // Field stop marker
        ((TBinaryProtocol) oprot).writeByte((byte) 0);
    }

    @Override
    public int hashCode() {
        return 0;
    }
}
