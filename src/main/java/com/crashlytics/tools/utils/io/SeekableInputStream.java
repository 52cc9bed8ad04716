package com.crashlytics.tools.utils.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream that exposes its current offset and seek operation.
 */
public abstract class SeekableInputStream extends InputStream {

    /**
     * Seek to specific position in this input stream.
     *
     * @param offset
     *            position to read from
     * @throws IOException
     *             if an I/O error occurs
     */
    public abstract void seek(long offset) throws IOException;

    /**
     * Return current position in this input stream.
     *
     * @return current input stream offset position
     * @throws IOException
     *             if an I/O error occurs
     */
    public abstract long getCurrentOffset() throws IOException;

    /**
     * Reads data fully (blocking) from input stream and places contents into a
     * buffer.
     *
     * @param data
     *            byte array used to place read bytes
     * @param offset
     *            offset used for the read
     * @param length
     *            number of bytes to read
     * @throws IOException
     *             if an I/O error occurs
     */
    public abstract void readFully(byte[] data, int offset, int length) throws IOException;

}
