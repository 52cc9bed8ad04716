/*
 * Implements the file writer by passing the whole CSym to CSymWriter's text-file output, adding no
 * logic of its own.
 */
package com.crashlytics.tools.android.project.codemapping.csym;

import java.io.File;
import java.io.IOException;

/**
 * Writes a CSym file as text.
 */
public class StandardCSymFileWriter implements CSymFileWriter {

  @Override
  public void writeCSymFile(CSym cSym, File outputFile) throws IOException {
    CSymWriter.writeToTextFile(cSym, outputFile);
  }
}
