/*
 * Wraps the output stream passed to writeTo so that each write reported by a
 * ListenableOutputStream reaches this entity's listener. The wrapped entity then writes the body
 * through that stream.
 */
package com.crashlytics.api;

import com.crashlytics.reloc.org.apache.http.HttpEntity;
import com.crashlytics.reloc.org.apache.http.entity.HttpEntityWrapper;
import com.crashlytics.tools.utils.ListenableOutputStream;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An HttpEntity wrapper that listens for writes to the OutputStream provided as input to
 * HttpEntity.writeTo(OutputStream) and notifies when data has been written.
 */
public class ProgressReportingHttpEntity extends HttpEntityWrapper
{
  public interface ProgressListener
  {
    void bytesWritten(long aBytesWritten);
  }

  /**
   * Receives every byte count reported while the body is written.
   */
  private final ProgressListener _listener;

  public ProgressReportingHttpEntity(HttpEntity aWrappedEntity, ProgressListener aListener)
  {
    super(aWrappedEntity);
    _listener = aListener;
  }

  @Override
  public void writeTo(OutputStream aOutput) throws IOException
  {
    // An output that is already a ListenableOutputStream is used as it is, so its own listener
    // gets the writes and this entity's listener is not attached.
    if (!(aOutput instanceof ListenableOutputStream))
    {
      aOutput = new ListenableOutputStream(aOutput, new ListenableOutputStream.ProgressListener()
      {
        @Override
        public void bytesWritten(long aBytesWritten) {
          // Forwards each count reported by the stream unchanged.
          _listener.bytesWritten(aBytesWritten);
        }
      });
    }

    wrappedEntity.writeTo(aOutput);
  }
}
