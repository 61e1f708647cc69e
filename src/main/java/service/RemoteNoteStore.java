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
        if (value == null) {
            throw new TApplicationException(TApplicationException.MISSING_RESULT, method + " failed: unknown result");
        }
        return value;
    }
}
