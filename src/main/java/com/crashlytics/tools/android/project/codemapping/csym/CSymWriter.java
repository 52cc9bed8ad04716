package com.crashlytics.tools.android.project.codemapping.csym;

import com.crashlytics.reloc.com.google.common.base.Charsets;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Writes a cSYM as UTF-8 text. The first line is the header of 8 tab-separated fields:
 * "code_mapping", "csym", the format version, the ID, the architecture, the library's file name,
 * the number of range lines and the symbol source. Each following line is one range: start
 * address and size in hex, the symbol, then the source file and line where known, tab-separated.
 */
public class CSymWriter {

    private static final String FORMAT_VERSION = "1";

    public static void writeToTextFile(CSym cSym, File file) throws IOException {
        Writer writer = new BufferedWriter(
                new OutputStreamWriter(new FileOutputStream(file), Charsets.UTF_8));
        try {
            // "\n" rather than the platform separator, so the file is the same on every system.
            // The count in the header comes from the same list whose lines follow.
            writer.write(String.format("code_mapping\tcsym\t%s\t%s\t%s\t%s\t%d\t%s\n",
                    FORMAT_VERSION, cSym.getUuid(), cSym.getArchitecture(), cSym.getLibraryName(),
                    cSym.getRanges().size(), cSym.getSymbolSource()));
            for (CSym.Range range : cSym.getRanges()) {
                // No padding and no "0x": start 4096 prints "1000". A negative long prints as
                // two's complement, e.g. -1 as "ffffffffffffffff". Fields are not escaped, so a
                // tab or newline in a symbol shifts the columns.
                writer.write(String.format("%x\t%x\t%s", range.start, range.size, range.symbol));
                if (range.file != null) {
                    writer.write(String.format("\t%s\t%d", range.file, range.line));
                }
                writer.write('\n');
            }
        } finally {
            // Closing flushes the buffer; a failure before this leaves a partial file.
            writer.close();
        }
    }
}
