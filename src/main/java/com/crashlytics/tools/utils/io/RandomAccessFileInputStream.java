// SKELETON: placeholder until the real class is written
package com.crashlytics.tools.utils.io;

import java.io.File;
import java.io.IOException;

public class RandomAccessFileInputStream {
  public RandomAccessFileInputStream(File file) throws IOException { }
}
