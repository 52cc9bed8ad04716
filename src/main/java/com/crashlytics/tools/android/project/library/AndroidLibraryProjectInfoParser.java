// SKELETON: placeholder until the real class is written
package com.crashlytics.tools.android.project.library;

import java.io.File;
import java.io.IOException;

class AndroidLibraryProjectInfoParser {
  static void writeAarLibraryInfo(File file, AndroidLibrary library) throws IOException { throw new UnsupportedOperationException(); }
  static void writeJarGroupInfo(File file, Iterable<AndroidLibrary> libraries) throws IOException { throw new UnsupportedOperationException(); }
}
