/*
 * Holds the parsed contents of an ELF file: its header, section headers, symbols, and optional
 * debug line entries, named ranges and ARM version. The static parse methods open the file, pass a
 * ByteReader to ElfDataParser, and close the reader whether parsing returns or throws. The
 * constructor wraps each list in a read-only view, so callers of the getters cannot modify them.
 */
package com.crashlytics.tools.utils.elf;

import com.crashlytics.reloc.com.google.common.base.Function;
import com.crashlytics.reloc.com.google.common.base.Optional;
import com.crashlytics.tools.utils.dwarf.DebugLineEntry;
import com.crashlytics.tools.utils.elf.index.NamedRanges;
import com.crashlytics.tools.utils.io.ByteReader;
import com.crashlytics.tools.utils.io.RandomAccessFileInputStream;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

public final class ElfData {
    private final ElfFileHeader _elfFileHeader;
    private final List<ElfSectionHeader> _elfSectionHeaders;
    private final List<ElfSymbol> _elfSymbols;
    private final Optional<List<DebugLineEntry>> _debugLineEntries;
    private final Optional<NamedRanges> _namedRanges;
    private final Optional<String> _armVersion;

    public static ElfData parse(File file) throws IOException {
        return parse(file, false);
    }

    public static ElfData parse(File file, boolean debug) throws IOException {
        // Starts as null so that the finally block closes only a reader that was created; if
        // opening the file throws, there is nothing to close.
        ByteReader byteReader = null;
        try {
            byteReader = new ByteReader(new RandomAccessFileInputStream(file));
            ElfDataParser parser = new ElfDataParser(byteReader);
            return parser.parse(debug);
        } finally {
            if (byteReader != null) {
                byteReader.close();
            }
        }
    }

    public ElfData(ElfFileHeader elfFileHeader, List<ElfSectionHeader> elfSectionHeaders,
			List<ElfSymbol> elfSymbols, Optional<List<DebugLineEntry>> debugLineEntries,
			Optional<NamedRanges> namedRanges, Optional<String> armVersion) {
    	_elfFileHeader = elfFileHeader;
        // These unmodifiable views block writes through the getters but still show later changes
        // made to the caller's original lists.
        _elfSectionHeaders = Collections.unmodifiableList(elfSectionHeaders);
        _elfSymbols = Collections.unmodifiableList(elfSymbols);
        // Optional.transform wraps the list only when it is present; an absent value stays absent.
        _debugLineEntries =
        	debugLineEntries.transform(new UnmodifiableListTransform<DebugLineEntry>());
        _namedRanges = namedRanges;
        _armVersion = armVersion;
	}

    /**
     * Adapts Collections.unmodifiableList to the Guava Function type that Optional.transform
     * takes.
     */
    private final class UnmodifiableListTransform<T> implements Function<List<T>, List<T>> {
    	@Override
    	public List<T> apply(List<T> input) {
    		return Collections.unmodifiableList(input);
    	}
    }

	public ElfFileHeader getElfFileHeader() {
		return _elfFileHeader;
	}

	public List<ElfSectionHeader> getElfSectionHeaders() {
		return _elfSectionHeaders;
	}

	public List<ElfSymbol> getElfSymbols() {
		return _elfSymbols;
	}

	public Optional<List<DebugLineEntry>> getDebugLineEntries() {
		return _debugLineEntries;
	}

	public Optional<NamedRanges> getNamedRanges() {
		return _namedRanges;
	}

	public Optional<String> getArmVersion() {
		return _armVersion;
	}
}
