/*
 * Builds a cSYM for one ELF library. It takes an ID from the ID strategy, parses the ELF, and
 * names the architecture from the header's machine code. When the parse yields a non-empty set of
 * named ranges, those ranges are paired with the nearest source line at or before each start.
 * Otherwise the ranges are the defined, sized functions of the symbol table, sorted by address.
 */
package com.crashlytics.tools.android.project.codemapping.csym;

import com.crashlytics.tools.utils.dwarf.DebugLineEntry;
import com.crashlytics.tools.utils.elf.ElfData;
import com.crashlytics.tools.utils.elf.ElfFileHeader;
import com.crashlytics.tools.utils.elf.ElfSymbol;
import com.crashlytics.tools.utils.elf.index.NamedRange;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Builds a cSYM from an ELF library. Enhanced, the ranges are the named ranges of the DWARF data
 * (inlined functions included) with the source line at each start; otherwise, or when the library
 * has no debug data, they are the functions of the symbol table.
 */
public class StandardCSymFactory implements CSymFactory {

    /**
     * Standard ELF e_machine codes for the supported architectures.
     */
    private static final int EM_386 = 3;
    private static final int EM_MIPS = 8;
    private static final int EM_ARM = 40;
    private static final int EM_X86_64 = 62;
    private static final int EM_AARCH64 = 183;

    private final CSymIdStrategy _idStrategy;
    private final boolean _enhanced;

    public StandardCSymFactory(CSymIdStrategy idStrategy, boolean enhanced) {
        _idStrategy = idStrategy;
        _enhanced = enhanced;
    }

    @Override
    public CSym createCSymFromFile(File objFile) throws CSymException, IOException {
        // The ID is computed before parsing, so an ID failure stops the work before the ELF is
        // read.
        String uuid = _idStrategy.createCSymIdForFile(objFile);
        ElfData elfData = ElfData.parse(objFile, _enhanced);
        String architecture = architectureOf(elfData);

        // Debug ranges are used only when present and non-empty; an empty set falls back to the
        // symbol table.
        if (elfData.getNamedRanges().isPresent()
                && !elfData.getNamedRanges().get().getRanges().isEmpty()) {
            return new CSym(uuid, architecture, objFile.getName(), "dwarf",
                    debugRanges(elfData));
        }
        return new CSym(uuid, architecture, objFile.getName(), "symtab", symbolRanges(elfData));
    }

    private static String architectureOf(ElfData elfData) throws CSymException {
        ElfFileHeader header = elfData.getElfFileHeader();
        switch (header.eMachine) {
            case EM_386:
                return "i386";
            case EM_X86_64:
                return "x86_64";
            case EM_AARCH64:
                return "arm64";
            case EM_MIPS:
                // MIPS is split by the ELF class in the file ident, 64-bit or 32-bit.
                return header.getElfFileIdent().is64Bit() ? "mips64" : "mips";
            case EM_ARM:
                // The ARM version is lowercased after "armv", so a version "7" gives "armv7"; with
                // no version the name is plain "arm".
                return elfData.getArmVersion().isPresent()
                        ? "armv" + elfData.getArmVersion().get().toLowerCase() : "arm";
            default:
                // An unknown machine fails the whole cSYM rather than writing an unnamed
                // architecture.
                throw new CSymException("Unsupported ELF machine " + header.eMachine);
        }
    }

    private static List<CSym.Range> debugRanges(ElfData elfData) {
        // Line rows by address; a later row at the same address wins, except that the end of one
        // sequence does not hide the start of another.
        TreeMap<Long, DebugLineEntry> lines = new TreeMap<Long, DebugLineEntry>();
        if (elfData.getDebugLineEntries().isPresent()) {
            for (DebugLineEntry row : elfData.getDebugLineEntries().get()) {
                // If sequence A ends at 0x200 and sequence B starts there, the start row is kept
                // in either order: an end row arriving first is overwritten, and one arriving
                // later is skipped.
                if (!row.endSequence || !lines.containsKey(row.address)) {
                    lines.put(row.address, row);
                }
            }
        }
        List<CSym.Range> ranges = new ArrayList<CSym.Range>();
        for (NamedRange range : elfData.getNamedRanges().get().getRanges()) {
            Map.Entry<Long, DebugLineEntry> line = lines.floorEntry(range.start);
            // A floor row that ends a sequence means the start lies past that sequence's code, so
            // no file or line is given.
            if (line != null && !line.getValue().endSequence && line.getValue().file != null) {
                // Size is end minus start.
                ranges.add(new CSym.Range(range.start, range.end - range.start, range.name,
                        line.getValue().file, line.getValue().line));
            } else {
                ranges.add(new CSym.Range(range.start, range.end - range.start, range.name, null,
                        0));
            }
        }
        return ranges;
    }

    private static List<CSym.Range> symbolRanges(ElfData elfData) {
        // Bit 0 of an ARM function's value marks Thumb code and is not part of the address.
        long addressMask = elfData.getElfFileHeader().eMachine == EM_ARM ? ~1L : ~0L;
        List<CSym.Range> ranges = new ArrayList<CSym.Range>();
        for (ElfSymbol symbol : elfData.getElfSymbols()) {
            // Undefined symbols, non-functions and zero-size symbols would give no usable range
            // and are skipped.
            if (symbol.isDefinedFunction() && symbol.stSize > 0) {
                ranges.add(new CSym.Range(symbol.stValue & addressMask, symbol.stSize, symbol.name,
                        null, 0));
            }
        }
        // The sort is stable, so symbols sharing a start keep their symbol-table order.
        Collections.sort(ranges, new Comparator<CSym.Range>() {
            @Override
            public int compare(CSym.Range a, CSym.Range b) {
                return Long.compare(a.start, b.start);
            }
        });
        return ranges;
    }
}
