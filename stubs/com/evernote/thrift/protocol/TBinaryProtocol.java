// Stand-in for the thrift runtime's TBinaryProtocol: the binary wire format (big-endian numbers, length-prefixed UTF-8 strings, strict message headers).
package com.evernote.thrift.protocol;

import com.evernote.thrift.TException;
import com.evernote.thrift.transport.TTransport;

import java.nio.charset.StandardCharsets;

public class TBinaryProtocol extends TProtocol {
    private static final int VERSION_MASK = 0xffff0000;
    private static final int VERSION_1 = 0x80010000;
    private static final TStruct ANONYMOUS_STRUCT = new TStruct("");

    private final byte[] buffer = new byte[8];

    /**
     * Only the transport can be given. There are no strictRead or strictWrite switches, so this
     * stub always writes versioned message headers and always accepts unversioned ones, as
     * thrift's class does by default.
     */
    public TBinaryProtocol(TTransport trans) {
        super(trans);
    }

    @Override
    public void writeMessageBegin(TMessage message) throws TException {
        writeI32(VERSION_1 | message.type);
        writeString(message.name);
        writeI32(message.seqid);
    }

    @Override
    public void writeMessageEnd() {
    }

    @Override
    public void writeStructBegin(TStruct struct) {
    }

    @Override
    public void writeStructEnd() {
    }

    @Override
    public void writeFieldBegin(TField field) throws TException {
        writeByte(field.type);
        writeI16(field.id);
    }

    @Override
    public void writeFieldEnd() {
    }

    @Override
    public void writeFieldStop() throws TException {
        writeByte(TType.STOP);
    }

    @Override
    public void writeMapBegin(TMap map) throws TException {
        writeByte(map.keyType);
        writeByte(map.valueType);
        writeI32(map.size);
    }

    @Override
    public void writeMapEnd() {
    }

    @Override
    public void writeListBegin(TList list) throws TException {
        writeByte(list.elemType);
        writeI32(list.size);
    }

    @Override
    public void writeListEnd() {
    }

    @Override
    public void writeSetBegin(TSet set) throws TException {
        writeByte(set.elemType);
        writeI32(set.size);
    }

    @Override
    public void writeSetEnd() {
    }

    @Override
    public void writeBool(boolean b) throws TException {
        writeByte(b ? (byte) 1 : (byte) 0);
    }

    @Override
    public void writeByte(byte b) throws TException {
        buffer[0] = b;
        trans_.write(buffer, 0, 1);
    }

    @Override
    public void writeI16(short i16) throws TException {
        buffer[0] = (byte) (i16 >> 8);
        buffer[1] = (byte) i16;
        trans_.write(buffer, 0, 2);
    }

    @Override
    public void writeI32(int i32) throws TException {
        for (int i = 0; i < 4; i++) {
            buffer[i] = (byte) (i32 >> (24 - 8 * i));
        }
        trans_.write(buffer, 0, 4);
    }

    @Override
    public void writeI64(long i64) throws TException {
        for (int i = 0; i < 8; i++) {
            buffer[i] = (byte) (i64 >> (56 - 8 * i));
        }
        trans_.write(buffer, 0, 8);
    }

    @Override
    public void writeDouble(double dub) throws TException {
        writeI64(Double.doubleToLongBits(dub));
    }

    @Override
    public void writeString(String str) throws TException {
        writeBinary(str.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void writeBinary(byte[] bin) throws TException {
        writeI32(bin.length);
        trans_.write(bin, 0, bin.length);
    }

    @Override
    public TMessage readMessageBegin() throws TException {
        int size = readI32();
        if (size < 0) {
            if ((size & VERSION_MASK) != VERSION_1) {
                throw new TException("Bad version in readMessageBegin");
            }
            return new TMessage(readString(), (byte) (size & 0xff), readI32());
        }
        String name = new String(readBytes(size), StandardCharsets.UTF_8);
        return new TMessage(name, readByte(), readI32());
    }

    @Override
    public void readMessageEnd() {
    }

    @Override
    public TStruct readStructBegin() {
        return ANONYMOUS_STRUCT;
    }

    @Override
    public void readStructEnd() {
    }

    @Override
    public TField readFieldBegin() throws TException {
        byte type = readByte();
        short id = type == TType.STOP ? 0 : readI16();
        return new TField("", type, id);
    }

    @Override
    public void readFieldEnd() {
    }

    @Override
    public TMap readMapBegin() throws TException {
        byte keyType = readByte();
        byte valueType = readByte();
        return new TMap(keyType, valueType, checkSize(readI32()));
    }

    @Override
    public void readMapEnd() {
    }

    @Override
    public TList readListBegin() throws TException {
        byte elemType = readByte();
        return new TList(elemType, checkSize(readI32()));
    }

    @Override
    public void readListEnd() {
    }

    @Override
    public TSet readSetBegin() throws TException {
        byte elemType = readByte();
        return new TSet(elemType, checkSize(readI32()));
    }

    @Override
    public void readSetEnd() {
    }

    @Override
    public boolean readBool() throws TException {
        return readByte() == 1;
    }

    @Override
    public byte readByte() throws TException {
        trans_.readAll(buffer, 0, 1);
        return buffer[0];
    }

    @Override
    public short readI16() throws TException {
        trans_.readAll(buffer, 0, 2);
        return (short) (((buffer[0] & 0xff) << 8) | (buffer[1] & 0xff));
    }

    @Override
    public int readI32() throws TException {
        trans_.readAll(buffer, 0, 4);
        int value = 0;
        for (int i = 0; i < 4; i++) {
            value = (value << 8) | (buffer[i] & 0xff);
        }
        return value;
    }

    @Override
    public long readI64() throws TException {
        trans_.readAll(buffer, 0, 8);
        long value = 0;
        for (int i = 0; i < 8; i++) {
            value = (value << 8) | (buffer[i] & 0xff);
        }
        return value;
    }

    @Override
    public double readDouble() throws TException {
        return Double.longBitsToDouble(readI64());
    }

    @Override
    public String readString() throws TException {
        return new String(readBinary(), StandardCharsets.UTF_8);
    }

    @Override
    public byte[] readBinary() throws TException {
        return readBytes(checkSize(readI32()));
    }

    private byte[] readBytes(int length) throws TException {
        byte[] bytes = new byte[length];
        trans_.readAll(bytes, 0, length);
        return bytes;
    }

    /**
     * Only negative sizes are refused. Thrift's TBinaryProtocol can also be given a read length
     * limit and refuses sizes beyond it, which this stub cannot do.
     */
    private static int checkSize(int size) throws TException {
        if (size < 0) {
            throw new TException("Negative length: " + size);
        }
        return size;
    }
}
