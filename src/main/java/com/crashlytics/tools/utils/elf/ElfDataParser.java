// SKELETON: placeholder until the real class is written
package com.crashlytics.tools.utils.elf;

import com.crashlytics.tools.utils.io.ByteReader;
import java.io.IOException;

class ElfDataParser {
  ElfDataParser(ByteReader reader) { }
  ElfData parse(boolean debug) throws IOException { throw new UnsupportedOperationException(); }
}
