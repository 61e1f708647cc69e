/*
 * Holds five optional user values, four strings and one boolean, and moves them to and from a
 * Thrift protocol stream. The strings count as absent when null, and the boolean has a separate
 * flag because false is also its default. read fills fields by wire id and skips unknown or
 * mistyped ones. write emits only present fields in id order, and equals and hashCode both take
 * presence into account.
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
 * Settings and details the service keeps for a user: default place, reminder e-mail, preferred language and country.
 * Wire form: binary-protocol struct, fields numbered 1.. in the order declared here.
 */
public class UserAttributes implements TBase<UserAttributes>, java.io.Serializable {
    private static final TStruct STRUCT_DESC = new TStruct("UserAttributes");
    private static final TField DEFAULTLOCATIONNAME_FIELD = new TField("defaultLocationName", (byte) 11, (short) 1);
    private static final TField PREFERREDLANGUAGE_FIELD = new TField("preferredLanguage", (byte) 11, (short) 2);
    private static final TField PREFERREDCOUNTRY_FIELD = new TField("preferredCountry", (byte) 11, (short) 3);
    private static final TField INCOMINGEMAILADDRESS_FIELD = new TField("incomingEmailAddress", (byte) 11, (short) 4);
    private static final TField REMINDEREMAILENABLED_FIELD = new TField("reminderEmailEnabled", (byte) 2, (short) 5);
    /**
     * The single presence flag, slot 0, is for reminderEmailEnabled; the string fields need none
     * because null marks them absent.
     */
    private final boolean[] __isset_vector = new boolean[1];
    private String defaultLocationName;
    private String preferredLanguage;
    private String preferredCountry;
    private String incomingEmailAddress;
    private boolean reminderEmailEnabled;

    public UserAttributes() {
    }

    public String getDefaultLocationName() {
        return this.defaultLocationName;
    }

    public void setDefaultLocationName(String defaultLocationName) {
        this.defaultLocationName = defaultLocationName;
    }

    public boolean isSetDefaultLocationName() {
        return this.defaultLocationName != null;
    }

    /**
     * Only clearing is possible here: true leaves the field as it was, and a non-null value must
     * come through the setter.
     */
    public void setDefaultLocationNameIsSet(boolean value) {
        if (!value) {
            this.defaultLocationName = null;
        }
    }

    public String getPreferredLanguage() {
        return this.preferredLanguage;
    }

    public void setPreferredLanguage(String preferredLanguage) {
        this.preferredLanguage = preferredLanguage;
    }

    public boolean isSetPreferredLanguage() {
        return this.preferredLanguage != null;
    }

    public void setPreferredLanguageIsSet(boolean value) {
        if (!value) {
            this.preferredLanguage = null;
        }
    }

    public String getPreferredCountry() {
        return this.preferredCountry;
    }

    public void setPreferredCountry(String preferredCountry) {
        this.preferredCountry = preferredCountry;
    }

    public boolean isSetPreferredCountry() {
        return this.preferredCountry != null;
    }

    public void setPreferredCountryIsSet(boolean value) {
        if (!value) {
            this.preferredCountry = null;
        }
    }

    public String getIncomingEmailAddress() {
        return this.incomingEmailAddress;
    }

    public void setIncomingEmailAddress(String incomingEmailAddress) {
        this.incomingEmailAddress = incomingEmailAddress;
    }

    public boolean isSetIncomingEmailAddress() {
        return this.incomingEmailAddress != null;
    }

    public void setIncomingEmailAddressIsSet(boolean value) {
        if (!value) {
            this.incomingEmailAddress = null;
        }
    }

    public boolean isReminderEmailEnabled() {
        return this.reminderEmailEnabled;
    }

    public void setReminderEmailEnabled(boolean reminderEmailEnabled) {
        this.reminderEmailEnabled = reminderEmailEnabled;
        // Raising the flag lets write send field 5 even when the value is false.
        __isset_vector[0] = true;
    }

    /**
     * This flag, not the value, decides presence, since isReminderEmailEnabled returns false both
     * when unset and when set to false.
     */
    public boolean isSetReminderEmailEnabled() {
        return __isset_vector[0];
    }

    /**
     * Lowering it keeps the stored boolean, but write, equals and hashCode then treat the field as
     * absent.
     */
    public void setReminderEmailEnabledIsSet(boolean value) {
        __isset_vector[0] = value;
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        // Reads until the stop marker (type 0). Ids 1 to 5 may come in any order, and a repeated
        // id overwrites the earlier value.
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == 0) {
                break;
            }
            switch (field.id) {
                case 1:
                    // Type 11 is Thrift's string code, and the same check guards all four string
                    // fields.
                    if (field.type == 11) {
                        this.defaultLocationName = iprot.readString();
                    } else {
                        // A known id with the wrong type is skipped rather than failing, which
                        // keeps the stream aligned and leaves the field unchanged.
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 2:
                    if (field.type == 11) {
                        this.preferredLanguage = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 3:
                    if (field.type == 11) {
                        this.preferredCountry = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 4:
                    if (field.type == 11) {
                        this.incomingEmailAddress = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 5:
                    if (field.type == 2) {
                        this.reminderEmailEnabled = iprot.readBool();
                        // The flag goes up only on a successful bool read, so a skipped field 5
                        // stays absent.
                        __isset_vector[0] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                default:
                    // Ids outside 1 to 5 are skipped whole, so input with extra fields still
                    // loads.
                    TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    break;
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        // Example: with only preferredLanguage set, the output is its header (type 11, id 2), the
        // string and the stop marker. An unset reminder flag writes nothing even though the field
        // holds false.
        oprot.writeStructBegin(STRUCT_DESC);
        if (isSetDefaultLocationName()) {
            oprot.writeFieldBegin(DEFAULTLOCATIONNAME_FIELD);
            oprot.writeString(this.defaultLocationName);
            oprot.writeFieldEnd();
        }
        if (isSetPreferredLanguage()) {
            oprot.writeFieldBegin(PREFERREDLANGUAGE_FIELD);
            oprot.writeString(this.preferredLanguage);
            oprot.writeFieldEnd();
        }
        if (isSetPreferredCountry()) {
            oprot.writeFieldBegin(PREFERREDCOUNTRY_FIELD);
            oprot.writeString(this.preferredCountry);
            oprot.writeFieldEnd();
        }
        if (isSetIncomingEmailAddress()) {
            oprot.writeFieldBegin(INCOMINGEMAILADDRESS_FIELD);
            oprot.writeString(this.incomingEmailAddress);
            oprot.writeFieldEnd();
        }
        if (isSetReminderEmailEnabled()) {
            oprot.writeFieldBegin(REMINDEREMAILENABLED_FIELD);
            oprot.writeBool(this.reminderEmailEnabled);
            oprot.writeFieldEnd();
        }
        // The stop marker is what ends the reader's field loop.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof UserAttributes)) {
            return false;
        }
        UserAttributes that = (UserAttributes) other;
        // Presence must match before values are compared, so a null string and an empty string
        // differ.
        if (isSetDefaultLocationName() != that.isSetDefaultLocationName() || (isSetDefaultLocationName() && !(Objects.equals(this.defaultLocationName, that.defaultLocationName)))) {
            return false;
        }
        if (isSetPreferredLanguage() != that.isSetPreferredLanguage() || (isSetPreferredLanguage() && !(Objects.equals(this.preferredLanguage, that.preferredLanguage)))) {
            return false;
        }
        if (isSetPreferredCountry() != that.isSetPreferredCountry() || (isSetPreferredCountry() && !(Objects.equals(this.preferredCountry, that.preferredCountry)))) {
            return false;
        }
        if (isSetIncomingEmailAddress() != that.isSetIncomingEmailAddress() || (isSetIncomingEmailAddress() && !(Objects.equals(this.incomingEmailAddress, that.incomingEmailAddress)))) {
            return false;
        }
        // When both flags are down the stored booleans are not compared, so they may differ and
        // the objects still match.
        if (isSetReminderEmailEnabled() != that.isSetReminderEmailEnabled() || (isSetReminderEmailEnabled() && !(this.reminderEmailEnabled == that.reminderEmailEnabled))) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // An unset flag passes null, which Objects.hash counts as 0, keeping hashCode in line with
        // equals. Unset hashes the same whatever boolean is stored, while set true and set false
        // contribute Boolean's 1231 and 1237. Absent strings are null and also hash as 0.
        return Objects.hash(defaultLocationName, preferredLanguage, preferredCountry, incomingEmailAddress, isSetReminderEmailEnabled() ? reminderEmailEnabled : null);
    }
}
