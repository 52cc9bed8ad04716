package com.crashlytics.tools.utils.io;

import com.crashlytics.tools.utils.ParseStringStrategy;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteOrder;

/**
 * Reads fixed-size integers in the byte order set on it, LEB128 numbers and zero-terminated
 * strings from a seekable stream. Offsets are those of the stream (for a file, file offsets).
 */
public class ByteReader {

    private final SeekableInputStream _in;
    /**
     * Only readLong depends on this order. LEB128 numbers and strings are read the same way in
     * either order.
     */
    private ByteOrder _byteOrder = ByteOrder.LITTLE_ENDIAN;

    public ByteReader(SeekableInputStream in) {
        _in = in;
    }

    public void setByteOrder(ByteOrder byteOrder) {
        _byteOrder = byteOrder;
    }

    public ByteOrder getByteOrder() {
        return _byteOrder;
    }

    public void close() throws IOException {
        _in.close();
    }

    public void seek(long offset) throws IOException {
        _in.seek(offset);
    }

    public long getCurrentOffset() throws IOException {
        return _in.getCurrentOffset();
    }

    public byte[] readBytes(int count) throws IOException {
        byte[] bytes = new byte[count];
        _in.readFully(bytes, 0, count);
        return bytes;
    }

    /**
     * Reads an unsigned integer of 1 to 8 bytes in the reader's byte order, zero-extended: four
     * bytes ff ff ff ff give 0xffffffffL, not -1.
     */
    public long readLong(int byteCount) throws IOException {
        byte[] bytes = readBytes(byteCount);
        long value = 0;
        for (int i = 0; i < byteCount; i++) {
            // Big-endian takes the bytes first to last, little-endian last to first. For example,
            // bytes 01 02 give 0x0102 big-endian and 0x0201 little-endian.
            int index = _byteOrder == ByteOrder.BIG_ENDIAN ? i : byteCount - 1 - i;
            value = (value << 8) | (bytes[index] & 0xff);
        }
        return value;
    }

    public long readULEB128() throws IOException {
        return readLEB128(false);
    }

    public long readSLEB128() throws IOException {
        return readLEB128(true);
    }

    /**
     * Reads up to and including a zero byte and decodes the bytes before it.
     */
    public String readNullTerminatedString(ParseStringStrategy strategy) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // If the stream ends before a zero byte, this throws EOFException. A zero byte straight
        // away gives the strategy an empty array.
        for (int b = readByte(); b != 0; b = readByte()) {
            bytes.write(b);
        }
        return strategy.parseStringFrom(bytes.toByteArray());
    }

    private long readLEB128(boolean signed) throws IOException {
        long value = 0;
        int shift = 0;
        int b;
        do {
            b = readByte();
            // Bits beyond 64 are dropped, not rejected. An over-long number keeps its low 64 bits,
            // and all of its bytes are still consumed.
            if (shift < 64) {
                value |= (long) (b & 0x7f) << shift;
            }
            shift += 7;
        } while ((b & 0x80) != 0);
        // A signed number is sign-extended from the last byte's sign bit.
        if (signed && shift < 64 && (b & 0x40) != 0) {
            // For example, the single byte 0x7f leaves shift at 7 with the sign bit 0x40 set, so
            // the upper bits fill in and the result is -1.
            value |= -1L << shift;
        }
        return value;
    }

    private int readByte() throws IOException {
        int b = _in.read();
        // read() reports the end as -1, which has bit 0x80 set and is not zero. Without this check
        // the LEB128 and string loops would never stop.
        if (b < 0) {
            throw new EOFException();
        }
        return b;
    }
}
