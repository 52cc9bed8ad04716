// SKELETON: placeholder until the real class is written
package com.crashlytics.dependency;

import com.crashlytics.reloc.org.apache.ivy.core.module.id.ModuleRevisionId;
import java.io.BufferedReader;
import java.io.IOException;

public class ModuleReader {
  public ModuleRevisionId[] readModules(BufferedReader reader) throws IOException { throw new UnsupportedOperationException(); }
  public ModuleRevisionId readModule(String text) { throw new UnsupportedOperationException(); }
}
