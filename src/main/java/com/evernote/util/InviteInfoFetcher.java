package com.evernote.util;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import com.evernote.ui.landing.MessageInviteInfo;

import service.RemoteNoteStore;
import storeurl.StoreUrlBuilder;
import tiers.Contact;

/**
 * Fetches the invitation a message carries: who sent it and the thread it invites to. One call,
 * getMessageInviteInfo, to the note store of the given shard ({@link StoreUrlBuilder}), sent and
 * read the way the note store client sends and reads its calls.
 */
public final class InviteInfoFetcher {

    private InviteInfoFetcher() {
    }

    /**
     * An unreachable server surfaces as a TTransportException, an unknown message as a
     * NotFoundException.
     */
    public static MessageInviteInfo fetchMessageInviteInfo(String shardId, String messageId) throws TException {
        InviteStore store = new InviteStore(StoreUrlBuilder.build(shardId));
        try {
            return store.getMessageInviteInfo(messageId);
        } finally {
            store.close();
        }
    }

    /** The note store client with the one call this needs. */
    private static final class InviteStore extends RemoteNoteStore {

        InviteStore(String noteStoreUrl) {
            super(noteStoreUrl);
        }

        MessageInviteInfo getMessageInviteInfo(final String messageId) throws TException {
            send("getMessageInviteInfo", oprot -> writeString(oprot, "messageId", 1, messageId));
            return receive("getMessageInviteInfo", InviteStore::readMessageInviteInfo);
        }

        /** MessageInviteInfo: 1 sender (Contact), 2 threadId (i64). */
        private static MessageInviteInfo readMessageInviteInfo(TProtocol iprot) throws TException {
            MessageInviteInfo info = new MessageInviteInfo();
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == TType.STOP) {
                    break;
                }
                if (field.id == 1 && field.type == TType.STRUCT) {
                    Contact sender = new Contact();
                    sender.read(iprot);
                    info.mInviterName = sender.getName();
                } else if (field.id == 2 && field.type == TType.I64) {
                    info.mThreadId = iprot.readI64();
                } else {
                    TProtocolUtil.skip(iprot, field.type, 64);
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
            return info;
        }
    }
}
