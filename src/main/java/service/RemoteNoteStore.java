package service;

import java.io.Closeable;

import com.evernote.thrift.TApplicationException;
import com.evernote.thrift.TException;
import com.evernote.thrift.TServiceClient;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TMessage;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;
import com.evernote.thrift.transport.THttpClient;

import tiers.ConflictInfo;
import tiers.ErrorDetail;
import tiers.FallbackPayload;
import tiers.NotFoundException;
import tiers.RecipientSettings;
import tiers.SyncItem;
import tiers.UserException;

/**
 * Thrift client for the note store service at one note store URL. Every call goes the way the
 * user store client's calls go: the request is sent under a fresh seqId, a reply of type 3 is
 * thrown as a TApplicationException, a reply with another seqid is rejected, then the result's
 * value (field 0) is returned or the first exception it carries is thrown. An unreachable network
 * surfaces as the transport's TTransportException.
 */
public class RemoteNoteStore implements TServiceClient, Closeable {

    /** Writes one call's argument fields (the struct begin/stop/end are written around them). */
    protected interface ArgsWriter {
        void write(TProtocol oprot) throws TException;
    }

    /** Reads the value of a result's field 0. */
    protected interface ValueReader<T> {
        T read(TProtocol iprot) throws TException;
    }

    protected final TProtocol inputProtocol;
    protected final TProtocol outputProtocol;
    protected int seqId;

    public RemoteNoteStore(TProtocol iprot, TProtocol oprot) {
        inputProtocol = iprot;
        outputProtocol = oprot;
    }

    /** Talks binary thrift over HTTP to noteStoreUrl; one protocol serves both directions. */
    public RemoteNoteStore(String noteStoreUrl) {
        this(new TBinaryProtocol(new THttpClient(noteStoreUrl)));
    }

    private RemoteNoteStore(TProtocol protocol) {
        this(protocol, protocol);
    }

    @Override
    public TProtocol getOutputProtocol() {
        return outputProtocol;
    }

    @Override
    public void close() {
        inputProtocol.getTransport().close();
    }

    /** Copies a note into another notebook on the server and returns the new note. */
    public ConflictInfo copyNote(final String authenticationToken, final String noteGuid, final String toNotebookGuid)
            throws UserException, ErrorDetail, NotFoundException, TException {
        send("copyNote", oprot -> {
            writeString(oprot, "authenticationToken", 1, authenticationToken);
            writeString(oprot, "noteGuid", 2, noteGuid);
            writeString(oprot, "toNotebookGuid", 3, toNotebookGuid);
        });
        return receive("copyNote", iprot -> {
            ConflictInfo note = new ConflictInfo();
            note.read(iprot);
            return note;
        });
    }

    /** Links a shared notebook into the account and returns the link the server made. */
    public FallbackPayload linkSharedNotebook(final String authenticationToken, final FallbackPayload linkedNotebook)
            throws UserException, ErrorDetail, NotFoundException, TException {
        send("linkSharedNotebook", oprot -> {
            writeString(oprot, "authenticationToken", 1, authenticationToken);
            oprot.writeFieldBegin(new TField("linkedNotebook", TType.STRUCT, (short) 2));
            linkedNotebook.write(oprot);
            oprot.writeFieldEnd();
        });
        return receive("linkSharedNotebook", iprot -> {
            FallbackPayload link = new FallbackPayload();
            link.read(iprot);
            return link;
        });
    }

    /** Sets this user's settings as a recipient of a shared notebook; returns the notebook. */
    public SyncItem setNotebookRecipientSettings(final String authenticationToken, final String notebookGuid,
                                                 final RecipientSettings recipientSettings)
            throws UserException, ErrorDetail, NotFoundException, TException {
        send("setNotebookRecipientSettings", oprot -> {
            writeString(oprot, "authenticationToken", 1, authenticationToken);
            writeString(oprot, "notebookGuid", 2, notebookGuid);
            oprot.writeFieldBegin(new TField("recipientSettings", TType.STRUCT, (short) 3));
            recipientSettings.write(oprot);
            oprot.writeFieldEnd();
        });
        return receive("setNotebookRecipientSettings", iprot -> {
            SyncItem notebook = new SyncItem();
            notebook.read(iprot);
            return notebook;
        });
    }

    /** The notebook with this guid, with its shares (sharedNotebooks). */
    public SyncItem getNotebook(final String authenticationToken, final String guid)
            throws UserException, ErrorDetail, NotFoundException, TException {
        send("getNotebook", oprot -> {
            writeString(oprot, "authenticationToken", 1, authenticationToken);
            writeString(oprot, "guid", 2, guid);
        });
        return receive("getNotebook", iprot -> {
            SyncItem notebook = new SyncItem();
            notebook.read(iprot);
            return notebook;
        });
    }

    /** The members of a shared notebook. */
    public notestore.NotebookMemberships getNotebookShares(final String authenticationToken, final String notebookGuid)
            throws UserException, ErrorDetail, NotFoundException, TException {
        send("getNotebookShares", oprot -> {
            writeString(oprot, "authenticationToken", 1, authenticationToken);
            writeString(oprot, "notebookGuid", 2, notebookGuid);
        });
        return receive("getNotebookShares", iprot -> {
            notestore.NotebookMemberships shares = new notestore.NotebookMemberships();
            shares.read(iprot);
            return shares;
        });
    }

    /** The note with this guid; its content and its resources' data, recognition and alternate data only when asked for. */
    public ConflictInfo getNote(final String authenticationToken, final String guid, final boolean withContent,
                                final boolean withResourcesData, final boolean withResourcesRecognition,
                                final boolean withResourcesAlternateData)
            throws UserException, ErrorDetail, NotFoundException, TException {
        send("getNote", oprot -> {
            writeString(oprot, "authenticationToken", 1, authenticationToken);
            writeString(oprot, "guid", 2, guid);
            oprot.writeFieldBegin(new TField("withContent", TType.BOOL, (short) 3));
            oprot.writeBool(withContent);
            oprot.writeFieldEnd();
            oprot.writeFieldBegin(new TField("withResourcesData", TType.BOOL, (short) 4));
            oprot.writeBool(withResourcesData);
            oprot.writeFieldEnd();
            oprot.writeFieldBegin(new TField("withResourcesRecognition", TType.BOOL, (short) 5));
            oprot.writeBool(withResourcesRecognition);
            oprot.writeFieldEnd();
            oprot.writeFieldBegin(new TField("withResourcesAlternateData", TType.BOOL, (short) 6));
            oprot.writeBool(withResourcesAlternateData);
            oprot.writeFieldEnd();
        });
        return receive("getNote", iprot -> {
            ConflictInfo note = new ConflictInfo();
            note.read(iprot);
            return note;
        });
    }

    /** Removes a linked notebook from the account; returns the update sequence number of the change. */
    public int expungeLinkedNotebook(final String authenticationToken, final String guid)
            throws UserException, ErrorDetail, NotFoundException, TException {
        send("expungeLinkedNotebook", oprot -> {
            writeString(oprot, "authenticationToken", 1, authenticationToken);
            writeString(oprot, "guid", 2, guid);
        });
        return receive("expungeLinkedNotebook", TProtocol::readI32);
    }

    /** The shared notebook that authenticationToken (a shared-notebook token) was issued for. */
    public FallbackPayload getSharedNotebook(final String authenticationToken)
            throws UserException, ErrorDetail, NotFoundException, TException {
        send("getSharedNotebookByAuth", oprot -> writeString(oprot, "authenticationToken", 1, authenticationToken));
        return receive("getSharedNotebookByAuth", iprot -> {
            FallbackPayload sharedNotebook = new FallbackPayload();
            sharedNotebook.read(iprot);
            return sharedNotebook;
        });
    }

    /** Emails a note (its guid or the note itself) as the request describes. */
    public void sendMessage(final String authenticationToken, final SendMessageRequest parameters)
            throws UserException, ErrorDetail, NotFoundException, TException {
        send("emailNote", oprot -> {
            writeString(oprot, "authenticationToken", 1, authenticationToken);
            oprot.writeFieldBegin(new TField("parameters", TType.STRUCT, (short) 2));
            parameters.write(oprot);
            oprot.writeFieldEnd();
        });
        receive("emailNote", null);
    }

    /** Authenticates the main account's token to one shared notebook (by its global id). */
    public userstore.AuthenticationResult authenticateSharedNotebook(final String shareKeyOrGlobalId,
                                                                     final String authenticationToken)
            throws UserException, ErrorDetail, NotFoundException, TException {
        send("authenticateToSharedNotebook", oprot -> {
            writeString(oprot, "shareKeyOrGlobalId", 1, shareKeyOrGlobalId);
            writeString(oprot, "authenticationToken", 2, authenticationToken);
        });
        return receive("authenticateToSharedNotebook", iprot -> {
            userstore.AuthenticationResult result = new userstore.AuthenticationResult();
            result.read(iprot);
            return result;
        });
    }

    /**
     * One page of the notes matching a search: maxNotes notes from offset, sorted by order
     * (ascending or not), in notebookGuid when given. The arguments are numbered in this order, as
     * the other calls number theirs; the stand-in result is read by readNotesMetadataList.
     */
    public notestore.NotesMetadataList findNotesMetadata(final String authenticationToken, final String words,
                                                         final String notebookGuid, final int order, final boolean ascending,
                                                         final int offset, final int maxNotes)
            throws UserException, ErrorDetail, NotFoundException, TException {
        send("findNotesMetadata", oprot -> {
            writeString(oprot, "authenticationToken", 1, authenticationToken);
            writeString(oprot, "words", 2, words);
            writeString(oprot, "notebookGuid", 3, notebookGuid);
            oprot.writeFieldBegin(new TField("order", TType.I32, (short) 4));
            oprot.writeI32(order);
            oprot.writeFieldEnd();
            oprot.writeFieldBegin(new TField("ascending", TType.BOOL, (short) 5));
            oprot.writeBool(ascending);
            oprot.writeFieldEnd();
            oprot.writeFieldBegin(new TField("offset", TType.I32, (short) 6));
            oprot.writeI32(offset);
            oprot.writeFieldEnd();
            oprot.writeFieldBegin(new TField("maxNotes", TType.I32, (short) 7));
            oprot.writeI32(maxNotes);
            oprot.writeFieldEnd();
        });
        return receive("findNotesMetadata", RemoteNoteStore::readNotesMetadataList);
    }

    /** The search suggestions for the typed prefix, within notebookGuid and the search grammar when given. */
    public notestore.TypeAheadResult findTypeAheadSuggestions(final String authenticationToken, final String prefix,
                                                              final String notebookGuid, final String grammar)
            throws UserException, ErrorDetail, NotFoundException, TException {
        send("findTypeAheadSuggestions", oprot -> {
            writeString(oprot, "authenticationToken", 1, authenticationToken);
            writeString(oprot, "prefix", 2, prefix);
            writeString(oprot, "notebookGuid", 3, notebookGuid);
            writeString(oprot, "grammar", 4, grammar);
        });
        return receive("findTypeAheadSuggestions", RemoteNoteStore::readTypeAheadResult);
    }

    /** The notes related to the query (its text within its filter), as many as resultSpec asks for. */
    public model.RelatedResult findRelatedNotes(final String authenticationToken, final model.RelatedQuery query,
                                                final model.RelatedResultSpec resultSpec)
            throws UserException, ErrorDetail, NotFoundException, TException {
        send("findRelatedNotes", oprot -> {
            writeString(oprot, "authenticationToken", 1, authenticationToken);
            oprot.writeFieldBegin(new TField("query", TType.STRUCT, (short) 2));
            query.write(oprot);
            oprot.writeFieldEnd();
            oprot.writeFieldBegin(new TField("resultSpec", TType.STRUCT, (short) 3));
            resultSpec.write(oprot);
            oprot.writeFieldEnd();
        });
        return receive("findRelatedNotes", iprot -> {
            model.RelatedResult result = new model.RelatedResult();
            result.read(iprot);
            return result;
        });
    }

    /** What changed in the account after afterUSN: at most maxEntries notebooks, tags, notes (without content) and expunged guids. */
    public syncapi.SyncChunk getSyncChunk(final String authenticationToken, final int afterUSN, final int maxEntries)
            throws UserException, ErrorDetail, NotFoundException, TException {
        send("getSyncChunk", oprot -> {
            writeString(oprot, "authenticationToken", 1, authenticationToken);
            oprot.writeFieldBegin(new TField("afterUSN", TType.I32, (short) 2));
            oprot.writeI32(afterUSN);
            oprot.writeFieldEnd();
            oprot.writeFieldBegin(new TField("maxEntries", TType.I32, (short) 3));
            oprot.writeI32(maxEntries);
            oprot.writeFieldEnd();
        });
        return receive("getSyncChunk", iprot -> readStruct(iprot, new syncapi.SyncChunk()));
    }

    /** Creates a notebook (under the guid it has); returns it as stored, with its update sequence number. */
    public SyncItem createNotebook(String authenticationToken, SyncItem notebook) throws TException {
        return call("createNotebook", authenticationToken, notebook, new SyncItem());
    }

    /** Sends a changed notebook; returns it as stored, with its new update sequence number. */
    public SyncItem updateNotebook(String authenticationToken, SyncItem notebook) throws TException {
        return call("updateNotebook", authenticationToken, notebook, new SyncItem());
    }

    /** Removes a notebook from the account; returns the update sequence number of the change. */
    public int expungeNotebook(final String authenticationToken, final String guid) throws TException {
        send("expungeNotebook", oprot -> {
            writeString(oprot, "authenticationToken", 1, authenticationToken);
            writeString(oprot, "guid", 2, guid);
        });
        return receive("expungeNotebook", TProtocol::readI32);
    }

    /** Removes a note from the account for good; returns the update sequence number of the change. */
    public int expungeNote(final String authenticationToken, final String guid) throws TException {
        send("expungeNote", oprot -> {
            writeString(oprot, "authenticationToken", 1, authenticationToken);
            writeString(oprot, "guid", 2, guid);
        });
        return receive("expungeNote", TProtocol::readI32);
    }

    public types.Tag createTag(String authenticationToken, types.Tag tag) throws TException {
        return call("createTag", authenticationToken, tag, new types.Tag());
    }

    public types.Tag updateTag(String authenticationToken, types.Tag tag) throws TException {
        return call("updateTag", authenticationToken, tag, new types.Tag());
    }

    /** Creates a note with its content and tags (under the guid it has); returns it as stored, without content. */
    public ConflictInfo createNote(String authenticationToken, ConflictInfo note) throws TException {
        return call("createNote", authenticationToken, note, new ConflictInfo());
    }

    /** Sends a changed note with its content and tags; returns it as stored, without content. */
    public ConflictInfo updateNote(String authenticationToken, ConflictInfo note) throws TException {
        return call("updateNote", authenticationToken, note, new ConflictInfo());
    }

    /** A call whose arguments are the token (1) and one struct (2) and whose value is a struct, read into result. */
    private <T extends com.evernote.thrift.TBase<?>> T call(String method, final String authenticationToken,
                                                         final com.evernote.thrift.TBase<?> value, T result) throws TException {
        send(method, oprot -> {
            writeString(oprot, "authenticationToken", 1, authenticationToken);
            oprot.writeFieldBegin(new TField("value", TType.STRUCT, (short) 2));
            value.write(oprot);
            oprot.writeFieldEnd();
        });
        return receive(method, iprot -> readStruct(iprot, result));
    }

    private static <T extends com.evernote.thrift.TBase<?>> T readStruct(TProtocol iprot, T struct) throws TException {
        struct.read(iprot);
        return struct;
    }

    // The stand-in result structs number their fields in the order of the stand-in's constructor.

    /** NotesMetadataList: 1 totalNotes (i32), 2 notes (list of NoteMetadata), 3 searchedWords (list of string). */
    protected static notestore.NotesMetadataList readNotesMetadataList(TProtocol iprot) throws TException {
        int totalNotes = 0;
        java.util.List<notestore.NoteMetadata> notes = new java.util.ArrayList<>();
        java.util.List<String> searchedWords = new java.util.ArrayList<>();
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            if (field.id == 1 && field.type == TType.I32) {
                totalNotes = iprot.readI32();
            } else if (field.id == 2 && field.type == TType.LIST) {
                com.evernote.thrift.protocol.TList list = iprot.readListBegin();
                for (int i = 0; i < list.size; i++) {
                    notes.add(readNoteMetadata(iprot));
                }
                iprot.readListEnd();
            } else if (field.id == 3 && field.type == TType.LIST) {
                com.evernote.thrift.protocol.TList list = iprot.readListBegin();
                for (int i = 0; i < list.size; i++) {
                    searchedWords.add(iprot.readString());
                }
                iprot.readListEnd();
            } else {
                TProtocolUtil.skip(iprot, field.type, 64);
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
        return new notestore.NotesMetadataList(totalNotes, notes, searchedWords);
    }

    /** NoteMetadata: 1 guid (string), 2 updateSequenceNum (i32). */
    protected static notestore.NoteMetadata readNoteMetadata(TProtocol iprot) throws TException {
        String guid = null;
        int usn = 0;
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            if (field.id == 1 && field.type == TType.STRING) {
                guid = iprot.readString();
            } else if (field.id == 2 && field.type == TType.I32) {
                usn = iprot.readI32();
            } else {
                TProtocolUtil.skip(iprot, field.type, 64);
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
        return new notestore.NoteMetadata(guid, usn);
    }

    /** TypeAheadResult: 1 typeAheadSuggestions (list of TypeAheadSuggestion, whose field 1 is suggestionText). */
    protected static notestore.TypeAheadResult readTypeAheadResult(TProtocol iprot) throws TException {
        java.util.List<notestore.TypeAheadSuggestion> suggestions = new java.util.ArrayList<>();
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            if (field.id == 1 && field.type == TType.LIST) {
                com.evernote.thrift.protocol.TList list = iprot.readListBegin();
                for (int i = 0; i < list.size; i++) {
                    String text = null;
                    iprot.readStructBegin();
                    while (true) {
                        TField f = iprot.readFieldBegin();
                        if (f.type == TType.STOP) {
                            break;
                        }
                        if (f.id == 1 && f.type == TType.STRING) {
                            text = iprot.readString();
                        } else {
                            TProtocolUtil.skip(iprot, f.type, 64);
                        }
                        iprot.readFieldEnd();
                    }
                    iprot.readStructEnd();
                    suggestions.add(new notestore.TypeAheadSuggestion(text));
                }
                iprot.readListEnd();
            } else {
                TProtocolUtil.skip(iprot, field.type, 64);
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
        return new notestore.TypeAheadResult(suggestions);
    }

    protected static void writeString(TProtocol oprot, String name, int id, String value) throws TException {
        // An unset (null) argument is left out of the request.
        if (value != null) {
            oprot.writeFieldBegin(new TField(name, TType.STRING, (short) id));
            oprot.writeString(value);
            oprot.writeFieldEnd();
        }
    }

    protected void send(String method, ArgsWriter args) throws TException {
        outputProtocol.writeMessageBegin(new TMessage(method, (byte) 1, ++seqId));
        outputProtocol.writeStructBegin(new TStruct(method + "_args"));
        args.write(outputProtocol);
        outputProtocol.writeFieldStop();
        outputProtocol.writeStructEnd();
        outputProtocol.writeMessageEnd();
        outputProtocol.getTransport().flush();
    }

    /**
     * Reads the reply of method. The result's exception fields are 1 UserException, 2 ErrorDetail
     * and 3 NotFoundException; the first one set is thrown.
     */
    protected <T> T receive(String method, ValueReader<T> success) throws TException {
        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException x = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw x;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, method + " failed: out of sequence response");
        }
        T value = null;
        TException thrown = null;
        inputProtocol.readStructBegin();
        while (true) {
            TField field = inputProtocol.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            if (field.id == 0) {
                value = success.read(inputProtocol);
            } else if (field.id == 1 && field.type == TType.STRUCT) {
                UserException e = new UserException();
                e.read(inputProtocol);
                thrown = thrown == null ? e : thrown;
            } else if (field.id == 2 && field.type == TType.STRUCT) {
                ErrorDetail e = new ErrorDetail();
                e.read(inputProtocol);
                thrown = thrown == null ? e : thrown;
            } else if (field.id == 3 && field.type == TType.STRUCT) {
                NotFoundException e = new NotFoundException();
                e.read(inputProtocol);
                thrown = thrown == null ? e : thrown;
            } else {
                TProtocolUtil.skip(inputProtocol, field.type, 64);
            }
            inputProtocol.readFieldEnd();
        }
        inputProtocol.readStructEnd();
        inputProtocol.readMessageEnd();
        if (thrown != null) {
            throw thrown;
        }
        // A call without a result (success null) has no value to miss.
        if (value == null && success != null) {
            throw new TApplicationException(TApplicationException.MISSING_RESULT, method + " failed: unknown result");
        }
        return value;
    }
}
