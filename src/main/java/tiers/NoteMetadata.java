/*
 * Holds twenty-five optional boolean flags and converts them to and from a Thrift field stream.
 * Each flag pairs a value field with one slot of a shared presence array. Every value setter marks
 * its flag's slot, and read marks the slot for each boolean it decodes. write, equals and hashCode
 * look only at flags whose slot is marked, so an unmarked flag counts as absent everywhere except
 * its plain getter, which still returns the stored value. read loops over incoming fields until
 * the stop marker, and write emits the marked flags in ascending id order, then a stop marker.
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
 * Restrictions of a notebook for the current user: each no* flag set to true forbids one action; canMoveToContainer allows moving it into a space.
 * Wire form: binary-protocol struct, fields numbered 1.. in the order declared here.
 */
public class NoteMetadata implements TBase<NoteMetadata>, java.io.Serializable {
    /**
     * Struct descriptor passed to writeStructBegin. read never compares the incoming struct
     * against it, so it has no effect on decoding.
     */
    private static final TStruct STRUCT_DESC = new TStruct("NoteMetadata");
    /**
     * Each descriptor holds the field name, type code 2 (Thrift's boolean type) and the field id.
     * read matches incoming fields by id and type code only, so changing either breaks
     * compatibility with peers that use the old numbering; the name string plays no part in read.
     */
    private static final TField NOREADNOTES_FIELD = new TField("noReadNotes", (byte) 2, (short) 1);
    private static final TField NOCREATENOTES_FIELD = new TField("noCreateNotes", (byte) 2, (short) 2);
    private static final TField NOUPDATENOTES_FIELD = new TField("noUpdateNotes", (byte) 2, (short) 3);
    private static final TField NOEXPUNGENOTES_FIELD = new TField("noExpungeNotes", (byte) 2, (short) 4);
    private static final TField NOSHARENOTES_FIELD = new TField("noShareNotes", (byte) 2, (short) 5);
    private static final TField NOEMAILNOTES_FIELD = new TField("noEmailNotes", (byte) 2, (short) 6);
    private static final TField NOSENDMESSAGETORECIPIENTS_FIELD = new TField("noSendMessageToRecipients", (byte) 2, (short) 7);
    private static final TField NOUPDATENOTEBOOK_FIELD = new TField("noUpdateNotebook", (byte) 2, (short) 8);
    private static final TField NOEXPUNGENOTEBOOK_FIELD = new TField("noExpungeNotebook", (byte) 2, (short) 9);
    private static final TField NOSETDEFAULTNOTEBOOK_FIELD = new TField("noSetDefaultNotebook", (byte) 2, (short) 10);
    private static final TField NOSETNOTEBOOKSTACK_FIELD = new TField("noSetNotebookStack", (byte) 2, (short) 11);
    private static final TField NOPUBLISHTOPUBLIC_FIELD = new TField("noPublishToPublic", (byte) 2, (short) 12);
    /**
     * Id 13 maps to presence slot 12. Every flag in this class follows the same rule: slot index
     * equals field id minus one.
     */
    private static final TField NOPUBLISHTOBUSINESSLIBRARY_FIELD = new TField("noPublishToBusinessLibrary", (byte) 2, (short) 13);
    private static final TField NOCREATETAGS_FIELD = new TField("noCreateTags", (byte) 2, (short) 14);
    private static final TField NOUPDATETAGS_FIELD = new TField("noUpdateTags", (byte) 2, (short) 15);
    private static final TField NOEXPUNGETAGS_FIELD = new TField("noExpungeTags", (byte) 2, (short) 16);
    private static final TField NOSETPARENTTAG_FIELD = new TField("noSetParentTag", (byte) 2, (short) 17);
    private static final TField NOCREATESHAREDNOTEBOOKS_FIELD = new TField("noCreateSharedNotebooks", (byte) 2, (short) 18);
    private static final TField NOSHARENOTESWITHBUSINESS_FIELD = new TField("noShareNotesWithBusiness", (byte) 2, (short) 19);
    private static final TField NORENAMENOTEBOOK_FIELD = new TField("noRenameNotebook", (byte) 2, (short) 20);
    private static final TField NOSETINMYLIST_FIELD = new TField("noSetInMyList", (byte) 2, (short) 21);
    private static final TField NOCHANGECONTACT_FIELD = new TField("noChangeContact", (byte) 2, (short) 22);
    /**
     * Id 23 maps to presence slot 22, and its value sits at position 22 of the array that hashCode
     * builds.
     */
    private static final TField NOCANMOVENOTE_FIELD = new TField("noCanMoveNote", (byte) 2, (short) 23);
    /**
     * Unlike the other flags its name has no "no" prefix, but every method here handles it exactly
     * like the rest: id 24, presence slot 23.
     */
    private static final TField CANMOVETOCONTAINER_FIELD = new TField("canMoveToContainer", (byte) 2, (short) 24);
    /**
     * Highest id, 25, which maps to the last presence slot, 24. A new field needs a new id, a new
     * slot, a longer presence array and matching cases in read, write, equals and hashCode.
     */
    private static final TField NOSETREMINDERNOTIFYINAPP_FIELD = new TField("noSetReminderNotifyInApp", (byte) 2, (short) 25);
    /**
     * Presence slots: slot i is true once the flag with field id i+1 has been assigned by a setter
     * or by read. Its length must equal the number of flags because hashCode walks it in parallel
     * with a 25-element value array. A longer value array would index past its end, and a shorter
     * one would silently drop flags from the hash.
     */
    private final boolean[] __isset_vector = new boolean[25];
    /**
     * Each flag defaults to false. Without its presence slot, a flag that was never set cannot be
     * told apart from one explicitly set to false.
     */
    private boolean noReadNotes;
    private boolean noCreateNotes;
    private boolean noUpdateNotes;
    private boolean noExpungeNotes;
    private boolean noShareNotes;
    private boolean noEmailNotes;
    private boolean noSendMessageToRecipients;
    private boolean noUpdateNotebook;
    private boolean noExpungeNotebook;
    private boolean noSetDefaultNotebook;
    private boolean noSetNotebookStack;
    private boolean noPublishToPublic;
    private boolean noPublishToBusinessLibrary;
    private boolean noCreateTags;
    private boolean noUpdateTags;
    private boolean noExpungeTags;
    private boolean noSetParentTag;
    private boolean noCreateSharedNotebooks;
    private boolean noShareNotesWithBusiness;
    private boolean noRenameNotebook;
    private boolean noSetInMyList;
    private boolean noChangeContact;
    private boolean noCanMoveNote;
    private boolean canMoveToContainer;
    private boolean noSetReminderNotifyInApp;

    /**
     * All presence slots start clear. A fresh instance therefore writes only the struct header and
     * a stop marker, equals any other fresh instance, and has the same hash as any other fresh
     * instance.
     */
    public NoteMetadata() {
    }

    /**
     * Returns the stored value whatever its presence slot says. Call isSetNoReadNotes first to
     * tell an explicit false from an absent field.
     */
    public boolean isNoReadNotes() {
        return this.noReadNotes;
    }

    /**
     * Marks slot 0 whether the argument is true or false. After setNoReadNotes(false), write emits
     * field 1 with value false, while a fresh instance omits field 1 entirely.
     */
    public void setNoReadNotes(boolean noReadNotes) {
        this.noReadNotes = noReadNotes;
        __isset_vector[0] = true;
    }

    /**
     * Reports whether field 1 will be written and whether it takes part in equals and hashCode.
     */
    public boolean isSetNoReadNotes() {
        return __isset_vector[0];
    }

    /**
     * Passing false clears only the slot and leaves the stored value alone. The getter keeps
     * returning the old value, but write, equals and hashCode then ignore it. Passing true marks
     * whatever value is stored, which is false if nothing ever assigned it.
     */
    public void setNoReadNotesIsSet(boolean value) {
        __isset_vector[0] = value;
    }

    public boolean isNoCreateNotes() {
        return this.noCreateNotes;
    }

    /**
     * Assigns the value and marks slot 1, which belongs to field id 2.
     */
    public void setNoCreateNotes(boolean noCreateNotes) {
        this.noCreateNotes = noCreateNotes;
        __isset_vector[1] = true;
    }

    public boolean isSetNoCreateNotes() {
        return __isset_vector[1];
    }

    /**
     * Clearing slot 1 makes two instances compare equal on this flag even if their stored values
     * differ.
     */
    public void setNoCreateNotesIsSet(boolean value) {
        __isset_vector[1] = value;
    }

    public boolean isNoUpdateNotes() {
        return this.noUpdateNotes;
    }

    public void setNoUpdateNotes(boolean noUpdateNotes) {
        // Marks slot 2. A later call replaces the value and leaves the slot marked.
        this.noUpdateNotes = noUpdateNotes;
        __isset_vector[2] = true;
    }

    public boolean isSetNoUpdateNotes() {
        return __isset_vector[2];
    }

    /**
     * setNoUpdateNotesIsSet(true) on a fresh instance makes write emit field 3 as false, the
     * default value.
     */
    public void setNoUpdateNotesIsSet(boolean value) {
        __isset_vector[2] = value;
    }

    public boolean isNoExpungeNotes() {
        return this.noExpungeNotes;
    }

    public void setNoExpungeNotes(boolean noExpungeNotes) {
        // Marks slot 3, so field 4 is written from then on unless its presence is cleared.
        this.noExpungeNotes = noExpungeNotes;
        __isset_vector[3] = true;
    }

    public boolean isSetNoExpungeNotes() {
        return __isset_vector[3];
    }

    public void setNoExpungeNotesIsSet(boolean value) {
        __isset_vector[3] = value;
    }

    public boolean isNoShareNotes() {
        return this.noShareNotes;
    }

    public void setNoShareNotes(boolean noShareNotes) {
        // Marks slot 4. Setting the same value twice changes nothing beyond the first call.
        this.noShareNotes = noShareNotes;
        __isset_vector[4] = true;
    }

    public boolean isSetNoShareNotes() {
        return __isset_vector[4];
    }

    /**
     * Clearing slot 4 does not reset noShareNotes. Calling setNoShareNotesIsSet(true) later
     * revives the old value for write, equals and hashCode.
     */
    public void setNoShareNotesIsSet(boolean value) {
        __isset_vector[4] = value;
    }

    public boolean isNoEmailNotes() {
        return this.noEmailNotes;
    }

    public void setNoEmailNotes(boolean noEmailNotes) {
        // Marks slot 5, which belongs to field id 6.
        this.noEmailNotes = noEmailNotes;
        __isset_vector[5] = true;
    }

    public boolean isSetNoEmailNotes() {
        return __isset_vector[5];
    }

    public void setNoEmailNotesIsSet(boolean value) {
        __isset_vector[5] = value;
    }

    public boolean isNoSendMessageToRecipients() {
        return this.noSendMessageToRecipients;
    }

    public void setNoSendMessageToRecipients(boolean noSendMessageToRecipients) {
        // Marks slot 6. The value and its slot are updated without synchronization, so instances
        // shared across threads need external locking.
        this.noSendMessageToRecipients = noSendMessageToRecipients;
        __isset_vector[6] = true;
    }

    public boolean isSetNoSendMessageToRecipients() {
        return __isset_vector[6];
    }

    public void setNoSendMessageToRecipientsIsSet(boolean value) {
        __isset_vector[6] = value;
    }

    public boolean isNoUpdateNotebook() {
        return this.noUpdateNotebook;
    }

    public void setNoUpdateNotebook(boolean noUpdateNotebook) {
        // Marks slot 7, belonging to field id 8.
        this.noUpdateNotebook = noUpdateNotebook;
        __isset_vector[7] = true;
    }

    public boolean isSetNoUpdateNotebook() {
        return __isset_vector[7];
    }

    public void setNoUpdateNotebookIsSet(boolean value) {
        __isset_vector[7] = value;
    }

    public boolean isNoExpungeNotebook() {
        return this.noExpungeNotebook;
    }

    public void setNoExpungeNotebook(boolean noExpungeNotebook) {
        // Marks slot 8, belonging to field id 9.
        this.noExpungeNotebook = noExpungeNotebook;
        __isset_vector[8] = true;
    }

    public boolean isSetNoExpungeNotebook() {
        return __isset_vector[8];
    }

    public void setNoExpungeNotebookIsSet(boolean value) {
        __isset_vector[8] = value;
    }

    public boolean isNoSetDefaultNotebook() {
        return this.noSetDefaultNotebook;
    }

    public void setNoSetDefaultNotebook(boolean noSetDefaultNotebook) {
        // Marks slot 9, belonging to field id 10.
        this.noSetDefaultNotebook = noSetDefaultNotebook;
        __isset_vector[9] = true;
    }

    public boolean isSetNoSetDefaultNotebook() {
        return __isset_vector[9];
    }

    public void setNoSetDefaultNotebookIsSet(boolean value) {
        __isset_vector[9] = value;
    }

    public boolean isNoSetNotebookStack() {
        return this.noSetNotebookStack;
    }

    public void setNoSetNotebookStack(boolean noSetNotebookStack) {
        // Marks slot 10, belonging to field id 11.
        this.noSetNotebookStack = noSetNotebookStack;
        __isset_vector[10] = true;
    }

    public boolean isSetNoSetNotebookStack() {
        return __isset_vector[10];
    }

    public void setNoSetNotebookStackIsSet(boolean value) {
        __isset_vector[10] = value;
    }

    public boolean isNoPublishToPublic() {
        return this.noPublishToPublic;
    }

    public void setNoPublishToPublic(boolean noPublishToPublic) {
        // Marks slot 11, belonging to field id 12.
        this.noPublishToPublic = noPublishToPublic;
        __isset_vector[11] = true;
    }

    public boolean isSetNoPublishToPublic() {
        return __isset_vector[11];
    }

    public void setNoPublishToPublicIsSet(boolean value) {
        __isset_vector[11] = value;
    }

    public boolean isNoPublishToBusinessLibrary() {
        return this.noPublishToBusinessLibrary;
    }

    public void setNoPublishToBusinessLibrary(boolean noPublishToBusinessLibrary) {
        // Marks slot 12, belonging to field id 13.
        this.noPublishToBusinessLibrary = noPublishToBusinessLibrary;
        __isset_vector[12] = true;
    }

    public boolean isSetNoPublishToBusinessLibrary() {
        return __isset_vector[12];
    }

    public void setNoPublishToBusinessLibraryIsSet(boolean value) {
        __isset_vector[12] = value;
    }

    public boolean isNoCreateTags() {
        return this.noCreateTags;
    }

    public void setNoCreateTags(boolean noCreateTags) {
        // Marks slot 13, belonging to field id 14.
        this.noCreateTags = noCreateTags;
        __isset_vector[13] = true;
    }

    public boolean isSetNoCreateTags() {
        return __isset_vector[13];
    }

    public void setNoCreateTagsIsSet(boolean value) {
        __isset_vector[13] = value;
    }

    public boolean isNoUpdateTags() {
        return this.noUpdateTags;
    }

    public void setNoUpdateTags(boolean noUpdateTags) {
        // Marks slot 14, belonging to field id 15.
        this.noUpdateTags = noUpdateTags;
        __isset_vector[14] = true;
    }

    public boolean isSetNoUpdateTags() {
        return __isset_vector[14];
    }

    public void setNoUpdateTagsIsSet(boolean value) {
        __isset_vector[14] = value;
    }

    public boolean isNoExpungeTags() {
        return this.noExpungeTags;
    }

    public void setNoExpungeTags(boolean noExpungeTags) {
        // Marks slot 15, belonging to field id 16.
        this.noExpungeTags = noExpungeTags;
        __isset_vector[15] = true;
    }

    public boolean isSetNoExpungeTags() {
        return __isset_vector[15];
    }

    public void setNoExpungeTagsIsSet(boolean value) {
        __isset_vector[15] = value;
    }

    public boolean isNoSetParentTag() {
        return this.noSetParentTag;
    }

    public void setNoSetParentTag(boolean noSetParentTag) {
        // Marks slot 16, belonging to field id 17.
        this.noSetParentTag = noSetParentTag;
        __isset_vector[16] = true;
    }

    public boolean isSetNoSetParentTag() {
        return __isset_vector[16];
    }

    public void setNoSetParentTagIsSet(boolean value) {
        __isset_vector[16] = value;
    }

    public boolean isNoCreateSharedNotebooks() {
        return this.noCreateSharedNotebooks;
    }

    public void setNoCreateSharedNotebooks(boolean noCreateSharedNotebooks) {
        // Marks slot 17, belonging to field id 18.
        this.noCreateSharedNotebooks = noCreateSharedNotebooks;
        __isset_vector[17] = true;
    }

    public boolean isSetNoCreateSharedNotebooks() {
        return __isset_vector[17];
    }

    public void setNoCreateSharedNotebooksIsSet(boolean value) {
        __isset_vector[17] = value;
    }

    public boolean isNoShareNotesWithBusiness() {
        return this.noShareNotesWithBusiness;
    }

    public void setNoShareNotesWithBusiness(boolean noShareNotesWithBusiness) {
        // Marks slot 18, belonging to field id 19.
        this.noShareNotesWithBusiness = noShareNotesWithBusiness;
        __isset_vector[18] = true;
    }

    public boolean isSetNoShareNotesWithBusiness() {
        return __isset_vector[18];
    }

    public void setNoShareNotesWithBusinessIsSet(boolean value) {
        __isset_vector[18] = value;
    }

    public boolean isNoRenameNotebook() {
        return this.noRenameNotebook;
    }

    public void setNoRenameNotebook(boolean noRenameNotebook) {
        // Marks slot 19, belonging to field id 20.
        this.noRenameNotebook = noRenameNotebook;
        __isset_vector[19] = true;
    }

    public boolean isSetNoRenameNotebook() {
        return __isset_vector[19];
    }

    public void setNoRenameNotebookIsSet(boolean value) {
        __isset_vector[19] = value;
    }

    public boolean isNoSetInMyList() {
        return this.noSetInMyList;
    }

    public void setNoSetInMyList(boolean noSetInMyList) {
        // Marks slot 20, belonging to field id 21.
        this.noSetInMyList = noSetInMyList;
        __isset_vector[20] = true;
    }

    public boolean isSetNoSetInMyList() {
        return __isset_vector[20];
    }

    public void setNoSetInMyListIsSet(boolean value) {
        __isset_vector[20] = value;
    }

    public boolean isNoChangeContact() {
        return this.noChangeContact;
    }

    public void setNoChangeContact(boolean noChangeContact) {
        // Marks slot 21, belonging to field id 22.
        this.noChangeContact = noChangeContact;
        __isset_vector[21] = true;
    }

    public boolean isSetNoChangeContact() {
        return __isset_vector[21];
    }

    public void setNoChangeContactIsSet(boolean value) {
        __isset_vector[21] = value;
    }

    public boolean isNoCanMoveNote() {
        return this.noCanMoveNote;
    }

    public void setNoCanMoveNote(boolean noCanMoveNote) {
        // Marks slot 22, belonging to field id 23.
        this.noCanMoveNote = noCanMoveNote;
        __isset_vector[22] = true;
    }

    public boolean isSetNoCanMoveNote() {
        return __isset_vector[22];
    }

    public void setNoCanMoveNoteIsSet(boolean value) {
        __isset_vector[22] = value;
    }

    public boolean isCanMoveToContainer() {
        return this.canMoveToContainer;
    }

    public void setCanMoveToContainer(boolean canMoveToContainer) {
        // Marks slot 23, belonging to field id 24.
        this.canMoveToContainer = canMoveToContainer;
        __isset_vector[23] = true;
    }

    public boolean isSetCanMoveToContainer() {
        return __isset_vector[23];
    }

    public void setCanMoveToContainerIsSet(boolean value) {
        __isset_vector[23] = value;
    }

    public boolean isNoSetReminderNotifyInApp() {
        return this.noSetReminderNotifyInApp;
    }

    public void setNoSetReminderNotifyInApp(boolean noSetReminderNotifyInApp) {
        // Marks slot 24, the last one, belonging to field id 25.
        this.noSetReminderNotifyInApp = noSetReminderNotifyInApp;
        __isset_vector[24] = true;
    }

    /**
     * Only readers of slot 24 exist here. Once this flag has been set or read, no method in this
     * class clears its presence again.
     */
    public boolean isSetNoSetReminderNotifyInApp() {
        return __isset_vector[24];
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        // Slots are only ever set here, never cleared. Reading into an instance that already has
        // noShareNotes marked keeps it marked, with its old value, if the incoming stream has no
        // field 5.
        iprot.readStructBegin();
        // The loop ends only at a stop field. Truncated or malformed input surfaces as a
        // TException thrown by the protocol calls, and assignments made before the failure stay in
        // place.
        while (true) {
            TField field = iprot.readFieldBegin();
            // Type code 0 is Thrift's stop marker, the same one write emits through
            // writeFieldStop.
            if (field.type == 0) {
                break;
            }
            // Dispatch is by field id alone. If an id appears twice, its case runs twice and the
            // later value overwrites the earlier one.
            switch (field.id) {
                case 1:
                    // Checks for type code 2, Thrift's boolean. For example, field id 1 arriving
                    // with a string type is skipped, so noReadNotes and slot 0 keep whatever they
                    // held before.
                    if (field.type == 2) {
                        this.noReadNotes = iprot.readBool();
                        __isset_vector[0] = true;
                    } else {
                        // Skipping consumes the whole mismatched value, so the next readFieldBegin
                        // starts at the next field header instead of in the middle of data.
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 2:
                    if (field.type == 2) {
                        this.noCreateNotes = iprot.readBool();
                        __isset_vector[1] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 3:
                    // Worked case: a stream with field id 3, type 2, value true, followed by a
                    // stop field, sets noUpdateNotes to true and marks slot 2. The next pass sees
                    // type 0 and leaves the loop.
                    if (field.type == 2) {
                        this.noUpdateNotes = iprot.readBool();
                        __isset_vector[2] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 4:
                    if (field.type == 2) {
                        this.noExpungeNotes = iprot.readBool();
                        __isset_vector[3] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 5:
                    if (field.type == 2) {
                        this.noShareNotes = iprot.readBool();
                        __isset_vector[4] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 6:
                    // Field id 6 decodes into noEmailNotes and marks slot 5. Id and slot always
                    // differ by one.
                    if (field.type == 2) {
                        this.noEmailNotes = iprot.readBool();
                        __isset_vector[5] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 7:
                    if (field.type == 2) {
                        this.noSendMessageToRecipients = iprot.readBool();
                        __isset_vector[6] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 8:
                    if (field.type == 2) {
                        this.noUpdateNotebook = iprot.readBool();
                        __isset_vector[7] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 9:
                    if (field.type == 2) {
                        this.noExpungeNotebook = iprot.readBool();
                        __isset_vector[8] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 10:
                    if (field.type == 2) {
                        this.noSetDefaultNotebook = iprot.readBool();
                        __isset_vector[9] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 11:
                    if (field.type == 2) {
                        this.noSetNotebookStack = iprot.readBool();
                        __isset_vector[10] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 12:
                    if (field.type == 2) {
                        this.noPublishToPublic = iprot.readBool();
                        __isset_vector[11] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 13:
                    if (field.type == 2) {
                        this.noPublishToBusinessLibrary = iprot.readBool();
                        __isset_vector[12] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 14:
                    // Field id 14 decodes into noCreateTags and marks slot 13.
                    if (field.type == 2) {
                        this.noCreateTags = iprot.readBool();
                        __isset_vector[13] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 15:
                    if (field.type == 2) {
                        this.noUpdateTags = iprot.readBool();
                        __isset_vector[14] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 16:
                    if (field.type == 2) {
                        this.noExpungeTags = iprot.readBool();
                        __isset_vector[15] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 17:
                    if (field.type == 2) {
                        this.noSetParentTag = iprot.readBool();
                        __isset_vector[16] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 18:
                    if (field.type == 2) {
                        this.noCreateSharedNotebooks = iprot.readBool();
                        __isset_vector[17] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 19:
                    if (field.type == 2) {
                        this.noShareNotesWithBusiness = iprot.readBool();
                        __isset_vector[18] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 20:
                    if (field.type == 2) {
                        this.noRenameNotebook = iprot.readBool();
                        __isset_vector[19] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 21:
                    if (field.type == 2) {
                        this.noSetInMyList = iprot.readBool();
                        __isset_vector[20] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 22:
                    if (field.type == 2) {
                        this.noChangeContact = iprot.readBool();
                        __isset_vector[21] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 23:
                    if (field.type == 2) {
                        this.noCanMoveNote = iprot.readBool();
                        __isset_vector[22] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 24:
                    // Field id 24 decodes into canMoveToContainer and marks slot 23.
                    if (field.type == 2) {
                        this.canMoveToContainer = iprot.readBool();
                        __isset_vector[23] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 25:
                    // Field id 25 is the highest id with a case, and it marks the last slot, 24.
                    if (field.type == 2) {
                        this.noSetReminderNotifyInApp = iprot.readBool();
                        __isset_vector[24] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                // Any id without a case, such as 26 or 0, is skipped whatever its type, so a
                // stream carrying extra fields still reads without error.
                default:
                    TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    break;
            }
            // Runs after every field, including skipped ones, so each readFieldBegin is paired
            // with a readFieldEnd as the protocol expects.
            iprot.readFieldEnd();
        }
        // Reached only after the stop field, which closes the struct opened by readStructBegin.
        iprot.readStructEnd();
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        // Writes only marked flags, so the output size depends on how many slots are set, not on
        // the stored values. With none set, only the struct begin, the stop marker and the struct
        // end are written.
        oprot.writeStructBegin(STRUCT_DESC);
        // A flag set to false is still written. Only a clear slot suppresses a field. For example,
        // if only noEmailNotes was set to false, the output is one field with id 6 and value
        // false, then the stop marker.
        if (isSetNoReadNotes()) {
            oprot.writeFieldBegin(NOREADNOTES_FIELD);
            oprot.writeBool(this.noReadNotes);
            oprot.writeFieldEnd();
        }
        if (isSetNoCreateNotes()) {
            oprot.writeFieldBegin(NOCREATENOTES_FIELD);
            oprot.writeBool(this.noCreateNotes);
            oprot.writeFieldEnd();
        }
        if (isSetNoUpdateNotes()) {
            oprot.writeFieldBegin(NOUPDATENOTES_FIELD);
            oprot.writeBool(this.noUpdateNotes);
            oprot.writeFieldEnd();
        }
        if (isSetNoExpungeNotes()) {
            oprot.writeFieldBegin(NOEXPUNGENOTES_FIELD);
            oprot.writeBool(this.noExpungeNotes);
            oprot.writeFieldEnd();
        }
        if (isSetNoShareNotes()) {
            oprot.writeFieldBegin(NOSHARENOTES_FIELD);
            oprot.writeBool(this.noShareNotes);
            oprot.writeFieldEnd();
        }
        if (isSetNoEmailNotes()) {
            oprot.writeFieldBegin(NOEMAILNOTES_FIELD);
            oprot.writeBool(this.noEmailNotes);
            oprot.writeFieldEnd();
        }
        if (isSetNoSendMessageToRecipients()) {
            oprot.writeFieldBegin(NOSENDMESSAGETORECIPIENTS_FIELD);
            oprot.writeBool(this.noSendMessageToRecipients);
            oprot.writeFieldEnd();
        }
        if (isSetNoUpdateNotebook()) {
            oprot.writeFieldBegin(NOUPDATENOTEBOOK_FIELD);
            oprot.writeBool(this.noUpdateNotebook);
            oprot.writeFieldEnd();
        }
        if (isSetNoExpungeNotebook()) {
            oprot.writeFieldBegin(NOEXPUNGENOTEBOOK_FIELD);
            oprot.writeBool(this.noExpungeNotebook);
            oprot.writeFieldEnd();
        }
        if (isSetNoSetDefaultNotebook()) {
            oprot.writeFieldBegin(NOSETDEFAULTNOTEBOOK_FIELD);
            oprot.writeBool(this.noSetDefaultNotebook);
            oprot.writeFieldEnd();
        }
        if (isSetNoSetNotebookStack()) {
            oprot.writeFieldBegin(NOSETNOTEBOOKSTACK_FIELD);
            oprot.writeBool(this.noSetNotebookStack);
            oprot.writeFieldEnd();
        }
        if (isSetNoPublishToPublic()) {
            oprot.writeFieldBegin(NOPUBLISHTOPUBLIC_FIELD);
            oprot.writeBool(this.noPublishToPublic);
            oprot.writeFieldEnd();
        }
        // Fields go out in ascending id order because the checks run in that order. read accepts
        // them in any order, so this order matters only for the output layout.
        if (isSetNoPublishToBusinessLibrary()) {
            oprot.writeFieldBegin(NOPUBLISHTOBUSINESSLIBRARY_FIELD);
            oprot.writeBool(this.noPublishToBusinessLibrary);
            oprot.writeFieldEnd();
        }
        if (isSetNoCreateTags()) {
            oprot.writeFieldBegin(NOCREATETAGS_FIELD);
            oprot.writeBool(this.noCreateTags);
            oprot.writeFieldEnd();
        }
        if (isSetNoUpdateTags()) {
            oprot.writeFieldBegin(NOUPDATETAGS_FIELD);
            oprot.writeBool(this.noUpdateTags);
            oprot.writeFieldEnd();
        }
        if (isSetNoExpungeTags()) {
            oprot.writeFieldBegin(NOEXPUNGETAGS_FIELD);
            oprot.writeBool(this.noExpungeTags);
            oprot.writeFieldEnd();
        }
        if (isSetNoSetParentTag()) {
            oprot.writeFieldBegin(NOSETPARENTTAG_FIELD);
            oprot.writeBool(this.noSetParentTag);
            oprot.writeFieldEnd();
        }
        if (isSetNoCreateSharedNotebooks()) {
            oprot.writeFieldBegin(NOCREATESHAREDNOTEBOOKS_FIELD);
            oprot.writeBool(this.noCreateSharedNotebooks);
            oprot.writeFieldEnd();
        }
        if (isSetNoShareNotesWithBusiness()) {
            oprot.writeFieldBegin(NOSHARENOTESWITHBUSINESS_FIELD);
            oprot.writeBool(this.noShareNotesWithBusiness);
            oprot.writeFieldEnd();
        }
        if (isSetNoRenameNotebook()) {
            oprot.writeFieldBegin(NORENAMENOTEBOOK_FIELD);
            oprot.writeBool(this.noRenameNotebook);
            oprot.writeFieldEnd();
        }
        if (isSetNoSetInMyList()) {
            oprot.writeFieldBegin(NOSETINMYLIST_FIELD);
            oprot.writeBool(this.noSetInMyList);
            oprot.writeFieldEnd();
        }
        if (isSetNoChangeContact()) {
            oprot.writeFieldBegin(NOCHANGECONTACT_FIELD);
            oprot.writeBool(this.noChangeContact);
            oprot.writeFieldEnd();
        }
        if (isSetNoCanMoveNote()) {
            oprot.writeFieldBegin(NOCANMOVENOTE_FIELD);
            oprot.writeBool(this.noCanMoveNote);
            oprot.writeFieldEnd();
        }
        // Written with id 24 and its own presence slot 23, the same pairing read uses when
        // decoding it.
        if (isSetCanMoveToContainer()) {
            oprot.writeFieldBegin(CANMOVETOCONTAINER_FIELD);
            oprot.writeBool(this.canMoveToContainer);
            oprot.writeFieldEnd();
        }
        if (isSetNoSetReminderNotifyInApp()) {
            oprot.writeFieldBegin(NOSETREMINDERNOTIFYINAPP_FIELD);
            oprot.writeBool(this.noSetReminderNotifyInApp);
            oprot.writeFieldEnd();
        }
        // The stop marker is what ends read's loop. Without it, a reader would keep consuming
        // input past this struct.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override
    public boolean equals(Object other) {
        // A reference check lets an instance equal itself without walking all 25 flags.
        if (this == other) {
            return true;
        }
        // instanceof rejects null and foreign types, and lets an instance of a subclass compare
        // equal when all flags match.
        if (!(other instanceof NoteMetadata)) {
            return false;
        }
        NoteMetadata that = (NoteMetadata) other;
        // Presence must match first, and values are compared only when both sides are marked. For
        // example, stored false unmarked versus stored true unmarked counts as equal here, but
        // false marked versus false unmarked counts as not equal.
        if (isSetNoReadNotes() != that.isSetNoReadNotes() || (isSetNoReadNotes() && !(this.noReadNotes == that.noReadNotes))) {
            return false;
        }
        if (isSetNoCreateNotes() != that.isSetNoCreateNotes() || (isSetNoCreateNotes() && !(this.noCreateNotes == that.noCreateNotes))) {
            return false;
        }
        if (isSetNoUpdateNotes() != that.isSetNoUpdateNotes() || (isSetNoUpdateNotes() && !(this.noUpdateNotes == that.noUpdateNotes))) {
            return false;
        }
        if (isSetNoExpungeNotes() != that.isSetNoExpungeNotes() || (isSetNoExpungeNotes() && !(this.noExpungeNotes == that.noExpungeNotes))) {
            return false;
        }
        if (isSetNoShareNotes() != that.isSetNoShareNotes() || (isSetNoShareNotes() && !(this.noShareNotes == that.noShareNotes))) {
            return false;
        }
        if (isSetNoEmailNotes() != that.isSetNoEmailNotes() || (isSetNoEmailNotes() && !(this.noEmailNotes == that.noEmailNotes))) {
            return false;
        }
        // Same rule as above for field id 7: both marked with equal values, or both unmarked.
        if (isSetNoSendMessageToRecipients() != that.isSetNoSendMessageToRecipients() || (isSetNoSendMessageToRecipients() && !(this.noSendMessageToRecipients == that.noSendMessageToRecipients))) {
            return false;
        }
        if (isSetNoUpdateNotebook() != that.isSetNoUpdateNotebook() || (isSetNoUpdateNotebook() && !(this.noUpdateNotebook == that.noUpdateNotebook))) {
            return false;
        }
        if (isSetNoExpungeNotebook() != that.isSetNoExpungeNotebook() || (isSetNoExpungeNotebook() && !(this.noExpungeNotebook == that.noExpungeNotebook))) {
            return false;
        }
        if (isSetNoSetDefaultNotebook() != that.isSetNoSetDefaultNotebook() || (isSetNoSetDefaultNotebook() && !(this.noSetDefaultNotebook == that.noSetDefaultNotebook))) {
            return false;
        }
        if (isSetNoSetNotebookStack() != that.isSetNoSetNotebookStack() || (isSetNoSetNotebookStack() && !(this.noSetNotebookStack == that.noSetNotebookStack))) {
            return false;
        }
        if (isSetNoPublishToPublic() != that.isSetNoPublishToPublic() || (isSetNoPublishToPublic() && !(this.noPublishToPublic == that.noPublishToPublic))) {
            return false;
        }
        if (isSetNoPublishToBusinessLibrary() != that.isSetNoPublishToBusinessLibrary() || (isSetNoPublishToBusinessLibrary() && !(this.noPublishToBusinessLibrary == that.noPublishToBusinessLibrary))) {
            return false;
        }
        if (isSetNoCreateTags() != that.isSetNoCreateTags() || (isSetNoCreateTags() && !(this.noCreateTags == that.noCreateTags))) {
            return false;
        }
        if (isSetNoUpdateTags() != that.isSetNoUpdateTags() || (isSetNoUpdateTags() && !(this.noUpdateTags == that.noUpdateTags))) {
            return false;
        }
        if (isSetNoExpungeTags() != that.isSetNoExpungeTags() || (isSetNoExpungeTags() && !(this.noExpungeTags == that.noExpungeTags))) {
            return false;
        }
        if (isSetNoSetParentTag() != that.isSetNoSetParentTag() || (isSetNoSetParentTag() && !(this.noSetParentTag == that.noSetParentTag))) {
            return false;
        }
        if (isSetNoCreateSharedNotebooks() != that.isSetNoCreateSharedNotebooks() || (isSetNoCreateSharedNotebooks() && !(this.noCreateSharedNotebooks == that.noCreateSharedNotebooks))) {
            return false;
        }
        if (isSetNoShareNotesWithBusiness() != that.isSetNoShareNotesWithBusiness() || (isSetNoShareNotesWithBusiness() && !(this.noShareNotesWithBusiness == that.noShareNotesWithBusiness))) {
            return false;
        }
        if (isSetNoRenameNotebook() != that.isSetNoRenameNotebook() || (isSetNoRenameNotebook() && !(this.noRenameNotebook == that.noRenameNotebook))) {
            return false;
        }
        if (isSetNoSetInMyList() != that.isSetNoSetInMyList() || (isSetNoSetInMyList() && !(this.noSetInMyList == that.noSetInMyList))) {
            return false;
        }
        if (isSetNoChangeContact() != that.isSetNoChangeContact() || (isSetNoChangeContact() && !(this.noChangeContact == that.noChangeContact))) {
            return false;
        }
        if (isSetNoCanMoveNote() != that.isSetNoCanMoveNote() || (isSetNoCanMoveNote() && !(this.noCanMoveNote == that.noCanMoveNote))) {
            return false;
        }
        // canMoveToContainer follows the same presence-then-value rule as every other flag.
        if (isSetCanMoveToContainer() != that.isSetCanMoveToContainer() || (isSetCanMoveToContainer() && !(this.canMoveToContainer == that.canMoveToContainer))) {
            return false;
        }
        // The last flag checked. Reaching the return below means all 25 presence slots and all
        // present values agree.
        if (isSetNoSetReminderNotifyInApp() != that.isSetNoSetReminderNotifyInApp() || (isSetNoSetReminderNotifyInApp() && !(this.noSetReminderNotifyInApp == that.noSetReminderNotifyInApp))) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Values are listed in slot order, because the loop below pairs values[i] with
        // __isset_vector[i]. Reordering this array would mix one flag's presence with another
        // flag's value.
        boolean[] values = {noReadNotes, noCreateNotes, noUpdateNotes, noExpungeNotes, noShareNotes, noEmailNotes, noSendMessageToRecipients, noUpdateNotebook, noExpungeNotebook, noSetDefaultNotebook, noSetNotebookStack, noPublishToPublic, noPublishToBusinessLibrary, noCreateTags, noUpdateTags, noExpungeTags, noSetParentTag, noCreateSharedNotebooks, noShareNotesWithBusiness, noRenameNotebook, noSetInMyList, noChangeContact, noCanMoveNote, canMoveToContainer, noSetReminderNotifyInApp};
        // Starts from 1 and folds in each slot with the usual multiply-by-31 step, so the position
        // of a flag affects the result.
        int result = 1;
        for (int i = 0; i < values.length; i++) {
            // An unmarked flag contributes 0 whatever its stored value, which keeps the hash
            // consistent with equals. A marked flag contributes 1231 for true and 1237 for false,
            // the same constants Boolean.hashCode uses. For example, with only slot 0 marked true,
            // result becomes 31*1+1231 = 1262 after the first pass; each later unmarked slot
            // multiplies by 31 and adds 0.
            result = 31 * result + (__isset_vector[i] ? (values[i] ? 1231 : 1237) : 0);
        }
        // Intermediate products overflow int and wrap silently, as Java int arithmetic does. That
        // is harmless for a hash, and the result is the same every time for the same marked flags
        // and values.
        return result;
    }
}
