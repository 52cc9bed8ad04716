package com.crashlytics.dependency;

import com.crashlytics.reloc.org.apache.ivy.core.module.id.ModuleRevisionId;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads kit coordinates in groupId:artifactId:revision form, e.g.
 * "com.crashlytics.sdk.android:crashlytics:2.5.5".
 */
public class ModuleReader {

  /**
   * One module a line; blank lines, comment lines (#) and lines that are no module are skipped.
   */
  public ModuleRevisionId[] readModules(BufferedReader reader) throws IOException {
    List<ModuleRevisionId> modules = new ArrayList<ModuleRevisionId>();
    String line;
    while ((line = reader.readLine()) != null) {
      // The # test runs on the trimmed line, so indented comment lines are skipped too.
      ModuleRevisionId module = line.trim().startsWith("#") ? null : readModule(line);
      if (module != null) {
        modules.add(module);
      }
    }
    return modules.toArray(new ModuleRevisionId[modules.size()]);
  }

  /**
   * Null unless the text holds three non-empty parts separated by colons.
   */
  public ModuleRevisionId readModule(String text) {
    // split drops trailing empty parts. "a:b:" gives two parts and is rejected, "a::c" gives three
    // and fails the empty check, and "a:b:c:d" gives four.
    String[] parts = text.trim().split(":");
    if (parts.length != 3) {
      return null;
    }
    for (String part : parts) {
      if (part.trim().isEmpty()) {
        return null;
      }
    }
    // Each part is trimmed, so " a : b : c " reads as a, b, c.
    return ModuleRevisionId.newInstance(parts[0].trim(), parts[1].trim(), parts[2].trim());
  }
}
