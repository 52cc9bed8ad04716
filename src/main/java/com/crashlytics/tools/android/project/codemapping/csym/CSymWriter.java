// SKELETON: placeholder until the real class is written
package com.crashlytics.tools.android.project.codemapping.csym;

import java.io.File;
import java.io.IOException;

public class CSymWriter {
  public static void writeToTextFile(CSym cSym, File file) throws IOException { throw new UnsupportedOperationException(); }
}
