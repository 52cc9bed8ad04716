/*
 * Counts the bytes passed on to the wrapped stream and reports the running total to a listener
 * after every write, so a caller can follow transfer progress from one counter.
 */
package com.crashlytics.tools.utils;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ListenableOutputStream extends FilterOutputStream {
  public interface ProgressListener {
    public void bytesWritten(long bytesWritten);
  }

  private long _transferred = 0;
  private final ProgressListener _listener;

  public ListenableOutputStream(OutputStream out, ProgressListener listener) {
    super(out);
    _listener = listener;
  }

  @Override
  public void write(byte[] b, int off, int len) throws IOException {
    out.write(b,off,len);
    _transferred += len;
    _listener.bytesWritten(_transferred);
  }

  @Override
  public void write(int b) throws IOException {
    out.write(b);
    _transferred += 1;
    _listener.bytesWritten(_transferred);
  }
}
