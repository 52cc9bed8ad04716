/*
 * Adapts a read-only RandomAccessFile to SeekableInputStream by forwarding each call to it, so the
 * position that seek sets is the one the next read starts from.
 */
package com.crashlytics.tools.utils.io;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A {@link SeekableInputStream} over a file opened read-only; offsets are file offsets.
 */
public class RandomAccessFileInputStream extends SeekableInputStream {

    private final RandomAccessFile _file;

    public RandomAccessFileInputStream(File file) throws IOException {
        // Mode "r" opens the file for reading only and throws if it does not exist; close releases
        // the handle.
        _file = new RandomAccessFile(file, "r");
    }

    @Override
    public void seek(long offset) throws IOException {
        _file.seek(offset);
    }

    @Override
    public long getCurrentOffset() throws IOException {
        return _file.getFilePointer();
    }

    @Override
    public void readFully(byte[] data, int offset, int length) throws IOException {
        // Throws EOFException when fewer than length bytes remain, unlike read, which may return
        // fewer.
        _file.readFully(data, offset, length);
    }

    @Override
    public int read() throws IOException {
        return _file.read();
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        return _file.read(b, off, len);
    }

    @Override
    public void close() throws IOException {
        _file.close();
    }
}
