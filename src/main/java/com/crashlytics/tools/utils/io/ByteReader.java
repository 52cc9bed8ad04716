// SKELETON: placeholder until the real class is written
package com.crashlytics.tools.utils.io;

import java.io.IOException;

public class ByteReader {
  public ByteReader(RandomAccessFileInputStream in) { }
  public void close() throws IOException { }
  public void seek(long offset) throws IOException { }
  public long readLong(int bytes) throws IOException { throw new UnsupportedOperationException(); }
}
