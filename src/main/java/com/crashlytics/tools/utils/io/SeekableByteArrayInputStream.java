/*
 * Wraps a byte array as a seekable input stream by subclassing ByteArrayInputStream to reach its
 * protected pos and count fields. Seeking sets pos directly after a bounds check, while reads,
 * skip, mark and reset go to the same inner stream, so every operation moves one shared position.
 */
package com.crashlytics.tools.utils.io;

import com.crashlytics.reloc.com.google.common.primitives.Ints;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;

public class SeekableByteArrayInputStream extends SeekableInputStream {
  private final ExtendedByteArrayInputStream _source;

  private static final class ExtendedByteArrayInputStream extends ByteArrayInputStream {
  
    public ExtendedByteArrayInputStream(byte[] buf) {
      super(buf);
    }
    
    public void setPosition(int newPos) {
      // Valid positions are 0 to count; count is the end of the stream.
      if ((newPos < 0) || (newPos > count)) {
        // An out-of-range position throws without changing pos.
        throw new ArrayIndexOutOfBoundsException();
      }

      pos = newPos;
    }
    
    public void readFully(byte[] b, int off, int len) throws IOException {
      // Fails before copying anything when fewer than len bytes remain, so the buffer is never
      // partly filled; for example, pos 8, count 10 and len 4 give 12 > 10, which throws.
      if ((len + pos) > count) {
        throw new EOFException();
      }
      
      super.read(b, off, len);
    }
    
    public int getPosition() { return pos; }
  }
  
  
  public SeekableByteArrayInputStream(byte[] buf) {
    _source = new ExtendedByteArrayInputStream(buf);
  }

  public void seek(long offset) throws IOException {
    // An offset beyond the int range is held at its limit, so the bounds check rejects it.
    _source.setPosition(Ints.saturatedCast(offset));
  }

  /**
   * Reflects reads, skips and seeks alike, since all of them move the same pos.
   */
  public long getCurrentOffset() throws IOException {
    return _source.getPosition();
  }

  public int read() throws IOException {
    return _source.read();
  }

  public void readFully(byte[] b, int off, int len) throws IOException {
    _source.readFully(b, off, len);
  }

  public int read(byte[] b) throws IOException {
    return _source.read(b);
  }

  public int read(byte[] b, int off, int len) throws IOException {
    return _source.read(b, off, len);
  }

  public long skip(long n) throws IOException {
    return _source.skip(n);
  }

  public int available() throws IOException {
    return _source.available();
  }

  public void close() throws IOException {
    _source.close();
  }

  public synchronized void mark(int readlimit) {
    _source.mark(readlimit);
  }

  /**
   * Returns to the last marked position, or to 0 if mark was never called.
   */
  public synchronized void reset() throws IOException {
    _source.reset();
  }

  public boolean markSupported() {
    return _source.markSupported();
  }
}
