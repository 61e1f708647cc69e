package matching;

import java.io.IOException;

/**
 * Source of single bytes and boolean values.
 */
public interface ByteReader
{
    /**
     * Reads the next byte.
     * @return the byte read.
     * @throws IOException if reading fails.
     */
    byte readByte() throws IOException;
    /**
     * Reads the next boolean value.
     * @return the value read.
     * @throws IOException if reading fails.
     */
    boolean readBoolean() throws IOException;
}
