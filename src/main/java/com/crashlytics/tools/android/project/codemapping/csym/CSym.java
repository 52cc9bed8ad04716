package com.crashlytics.tools.android.project.codemapping.csym;

import java.util.Collections;
import java.util.List;

/**
 * The symbols of one native library: its ID and architecture, and the named address ranges of
 * its code.
 */
public class CSym {

    /**
     * A range of code addresses with the symbol it belongs to and, where known, the source file
     * and line at its start.
     */
    public static final class Range {
        /**
         * Start and size are written in hex by CSymWriter.
         */
        public final long start;
        public final long size;
        public final String symbol;
        public final String file; // null when unknown
        /**
         * Meaningful only when file is set; the factory uses 0 otherwise.
         */
        public final long line;

        public Range(long start, long size, String symbol, String file, long line) {
            this.start = start;
            this.size = size;
            this.symbol = symbol;
            this.file = file;
            this.line = line;
        }
    }

    private final String _uuid;
    private final String _architecture;
    private final String _libraryName;
    private final String _symbolSource;
    private final List<Range> _ranges;

    /**
     * @param symbolSource where the ranges come from: "dwarf" or "symtab"
     */
    public CSym(String uuid, String architecture, String libraryName, String symbolSource,
                List<Range> ranges) {
        // No argument is checked for null.
        _uuid = uuid;
        _architecture = architecture;
        _libraryName = libraryName;
        _symbolSource = symbolSource;
        // A view, not a copy: later changes to the caller's list show through, but callers of
        // getRanges cannot change it.
        _ranges = Collections.unmodifiableList(ranges);
    }

    public String getUuid() {
        return _uuid;
    }

    public String getArchitecture() {
        return _architecture;
    }

    public String getLibraryName() {
        return _libraryName;
    }

    public String getSymbolSource() {
        return _symbolSource;
    }

    public List<Range> getRanges() {
        return _ranges;
    }
}
