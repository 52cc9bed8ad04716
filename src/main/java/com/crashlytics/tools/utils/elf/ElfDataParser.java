/*
 * Parses an ELF image read through a seekable ByteReader into an ElfData. The identification bytes
 * are read first because they set the byte order and word size that every later read depends on;
 * then come the file header, the section header table and the section names. Each section that is
 * needed is copied whole into its own in-memory reader with the same byte order, so later seeks
 * are offsets within that section. Symbols come from .symtab or .dynsym and the ARM architecture
 * from .ARM.attributes; only when debug is set are .debug_line rows and .debug_info named ranges
 * read. A compilation unit that fails after its version field is logged and skipped instead of
 * failing the parse.
 */
package com.crashlytics.tools.utils.elf;

import com.crashlytics.reloc.com.google.common.base.Optional;
import com.crashlytics.tools.android.DeveloperTools;
import com.crashlytics.tools.utils.ParseStringStrategy;
import com.crashlytics.tools.utils.Utf8ParseStringStrategy;
import com.crashlytics.tools.utils.dwarf.CompilationUnit;
import com.crashlytics.tools.utils.dwarf.DWAttribute;
import com.crashlytics.tools.utils.dwarf.DWForm;
import com.crashlytics.tools.utils.dwarf.DWTag;
import com.crashlytics.tools.utils.dwarf.DebugAbbrevEntry;
import com.crashlytics.tools.utils.dwarf.DebugInfoEntry;
import com.crashlytics.tools.utils.dwarf.DebugInfoEntry.AttributeValue;
import com.crashlytics.tools.utils.dwarf.DebugLineEntry;
import com.crashlytics.tools.utils.elf.index.NamedRange;
import com.crashlytics.tools.utils.elf.index.NamedRangeIndex;
import com.crashlytics.tools.utils.elf.index.NamedRanges;
import com.crashlytics.tools.utils.io.ByteReader;
import com.crashlytics.tools.utils.io.SeekableByteArrayInputStream;

import java.io.IOException;
import java.nio.ByteOrder;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads an ELF file (32 or 64 bit, either byte order): header, section headers, the symbol table,
 * the ARM attributes and, when asked, the DWARF 2 to 4 debug data (named ranges from .debug_info
 * and line rows from .debug_line). Everything is read before parse returns.
 */
class ElfDataParser {

    /**
     * sh_type values of the ELF specification for the full symbol table and the dynamic symbol
     * table.
     */
    private static final long SHT_SYMTAB = 2;
    private static final long SHT_DYNSYM = 11;

    private static final String ARM_ATTRIBUTES = ".ARM.attributes";
    private static final String DEBUG_INFO = ".debug_info";
    private static final String DEBUG_ABBREV = ".debug_abbrev";
    private static final String DEBUG_STR = ".debug_str";
    private static final String DEBUG_LINE = ".debug_line";
    private static final String DEBUG_RANGES = ".debug_ranges";

    /**
     * ARM build attribute tags: Tag_File opens the file-wide attribute group, and Tag_CPU_arch
     * holds the architecture number that indexes ARM_VERSIONS.
     */
    private static final int TAG_FILE = 1;
    private static final int TAG_CPU_ARCH = 6;
    // Tag_CPU_arch values 1 to 14 of the ARM EABI, as architecture versions (0 is pre-v4).
    private static final String[] ARM_VERSIONS = {null, "4", "4T", "5T", "5TE", "5TEJ", "6", "6KZ",
            "6T2", "6K", "7", "6-M", "6S-M", "7E-M", "8"};

    /**
     * One decoder shared by every null-terminated string read from the file, section names and
     * DWARF strings alike.
     */
    private static final ParseStringStrategy STRINGS = new Utf8ParseStringStrategy();

    /**
     * Reader over the whole file. Its byte order is set from the identification bytes, and
     * arrayReader copies that order to every section reader it makes.
     */
    private final ByteReader _reader;

    ElfDataParser(ByteReader reader) {
        _reader = reader;
    }

    /**
     * @param debug whether to read the DWARF data as well
     */
    ElfData parse(boolean debug) throws IOException {
        // The identification bytes sit at the start of the file whatever the reader's current
        // position is.
        _reader.seek(0);
        ElfFileIdent ident = new ElfFileIdent(_reader.readBytes(ElfFileIdent.SIZE));
        // This must come before any multi-byte read, since every header field after the
        // identification bytes is stored in the file's byte order.
        _reader.setByteOrder(ident.getByteOrder());
        ElfFileHeader header = readFileHeader(ident);
        List<ElfSectionHeader> sections = readSectionHeaders(header);

        // Both stay absent when debug is false, and lines also stays absent when there is no
        // .debug_line section.
        Optional<List<DebugLineEntry>> lines = Optional.absent();
        Optional<NamedRanges> namedRanges = Optional.absent();
        if (debug) {
            ElfSectionHeader lineSection = findSection(sections, DEBUG_LINE);
            if (lineSection != null) {
                lines = Optional.of(readLines(sectionReader(lineSection), lineSection.shSize));
            }
            namedRanges = readNamedRanges(sections);
        }
        // Symbols and the ARM version are read whether or not debug is set.
        return new ElfData(header, sections, readSymbols(sections, ident.is64Bit()), lines,
                namedRanges, readArmVersion(sections));
    }

    /**
     * Expects the reader to sit just past the identification bytes. Entry point, program header
     * offset and section header offset are 4 bytes in 32-bit files and 8 in 64-bit ones; the other
     * fields have fixed sizes.
     */
    private ElfFileHeader readFileHeader(ElfFileIdent ident) throws IOException {
        int wordSize = ident.is64Bit() ? 8 : 4;
        ElfFileHeader header = new ElfFileHeader(ident);
        header.eType = (int) _reader.readLong(2);
        header.eMachine = (int) _reader.readLong(2);
        header.eVersion = _reader.readLong(4);
        header.eEntry = _reader.readLong(wordSize);
        header.ePhoff = _reader.readLong(wordSize);
        header.eShoff = _reader.readLong(wordSize);
        header.eFlags = _reader.readLong(4);
        header.eEhsize = (int) _reader.readLong(2);
        header.ePhentsize = (int) _reader.readLong(2);
        header.ePhnum = (int) _reader.readLong(2);
        header.eShentsize = (int) _reader.readLong(2);
        header.eShnum = (int) _reader.readLong(2);
        header.eShstrndx = (int) _reader.readLong(2);
        return header;
    }

    private List<ElfSectionHeader> readSectionHeaders(ElfFileHeader header) throws IOException {
        _reader.seek(header.eShoff);
        // Copies the whole section header table into memory: eShnum times eShentsize bytes, so 30
        // headers of 40 bytes make 1200 bytes.
        ByteReader table = arrayReader(_reader.readBytes(header.eShnum * header.eShentsize));
        // The header of the name string table is read first with no name, because no name can be
        // looked up until that table is loaded.
        ByteReader names = sectionReader(readSectionHeader(table, header, header.eShstrndx, null));
        List<ElfSectionHeader> sections = new ArrayList<ElfSectionHeader>();
        for (int i = 0; i < header.eShnum; i++) {
            // With the string table loaded, every header, the name table's own included, is read
            // again with its name.
            sections.add(readSectionHeader(table, header, i, names));
        }
        return sections;
    }

    /**
     * @param names the section name string table, or null to leave the name out
     */
    private static ElfSectionHeader readSectionHeader(ByteReader table, ElfFileHeader header,
            int index, ByteReader names) throws IOException {
        int wordSize = header.getElfFileIdent().is64Bit() ? 8 : 4;
        // Headers are located by index times the entry size from the file header, not by how much
        // this method reads, so any extra fields in larger entries are skipped. The long cast
        // keeps the product from overflowing int.
        table.seek((long) index * header.eShentsize);
        long nameOffset = table.readLong(4);
        long type = table.readLong(4);
        // Flags and address are read only to step past them.
        table.readLong(wordSize); // flags
        table.readLong(wordSize); // address
        long offset = table.readLong(wordSize);
        long size = table.readLong(wordSize);
        // sh_link; for a symbol table it is the index of the section holding its names.
        long link = table.readLong(4);
        String name = null;
        if (names != null) {
            names.seek(nameOffset);
            name = names.readNullTerminatedString(STRINGS);
        }
        return new ElfSectionHeader(name, type, offset, size, link);
    }

    /**
     * Reads .symtab, or .dynsym when the file has no .symtab (as in a stripped file).
     */
    private List<ElfSymbol> readSymbols(List<ElfSectionHeader> sections, boolean is64Bit)
            throws IOException {
        // The first SHT_SYMTAB section wins. Only when there is none does the first SHT_DYNSYM
        // section serve. With neither, the list is empty.
        ElfSectionHeader symbolTable = findSection(sections, SHT_SYMTAB);
        if (symbolTable == null) {
            symbolTable = findSection(sections, SHT_DYNSYM);
        }
        List<ElfSymbol> symbols = new ArrayList<ElfSymbol>();
        if (symbolTable == null) {
            return symbols;
        }
        // Symbol entries are 16 bytes in 32-bit ELF and 24 in 64-bit ELF.
        int entrySize = is64Bit ? 24 : 16;
        ByteReader table = sectionReader(symbolTable);
        // The symbol table's link field gives the index of the string table that holds its names.
        ByteReader names = sectionReader(sections.get((int) symbolTable.shLink));
        // Only whole entries are read. For example, shSize 50 with 16-byte entries reads offsets
        // 0, 16 and 32 and ignores the last 2 bytes.
        for (long offset = 0; offset + entrySize <= symbolTable.shSize; offset += entrySize) {
            table.seek(offset);
            long nameOffset = table.readLong(4);
            long value;
            long size;
            int info;
            int shndx;
            // 64-bit entries put info, other and section index before value and size; 32-bit
            // entries put value and size first.
            if (is64Bit) {
                info = (int) table.readLong(1);
                table.readLong(1); // other
                shndx = (int) table.readLong(2);
                value = table.readLong(8);
                size = table.readLong(8);
            } else {
                value = table.readLong(4);
                size = table.readLong(4);
                info = (int) table.readLong(1);
                table.readLong(1); // other
                shndx = (int) table.readLong(2);
            }
            names.seek(nameOffset);
            symbols.add(new ElfSymbol(names.readNullTerminatedString(STRINGS), value, size, info,
                    shndx));
        }
        return symbols;
    }

    private Optional<String> readArmVersion(List<ElfSectionHeader> sections) throws IOException {
        ElfSectionHeader section = findSection(sections, ARM_ATTRIBUTES);
        // A missing or empty attributes section gives absent without reading anything.
        if (section == null || section.shSize == 0) {
            return Optional.absent();
        }
        ByteReader attributes = sectionReader(section);
        // A format version byte, then subsections (length, vendor name, then tagged
        // sub-subsections, each with its length); the file-wide attributes of the "aeabi" vendor
        // are read.
        long subsection = 1;
        // Starts at 1 to skip the format version byte. Each pass jumps to end, the subsection
        // start plus its length, so the length is taken to include its own 4 length bytes.
        while (subsection < section.shSize) {
            attributes.seek(subsection);
            long end = subsection + attributes.readLong(4);
            if ("aeabi".equals(attributes.readNullTerminatedString(STRINGS))) {
                // The tagged groups start right after the vendor name's terminating byte.
                long start = attributes.getCurrentOffset();
                while (start < end) {
                    attributes.seek(start);
                    int tag = (int) attributes.readULEB128();
                    long length = attributes.readLong(4);
                    if (tag == TAG_FILE) {
                        // Only the first Tag_File group is read, and its attributes run up to
                        // start plus that group's length.
                        return readCpuArch(attributes, start + length);
                    }
                    start += length;
                }
            }
            // Subsections of other vendors, and aeabi ones without a Tag_File group, are skipped
            // whole.
            subsection = end;
        }
        return Optional.absent();
    }

    /**
     * Walks tag and value pairs from the current offset up to end. The tag decides how its value
     * is encoded, so each value must be skipped with the matching read to stay aligned on the next
     * tag.
     */
    private Optional<String> readCpuArch(ByteReader attributes, long end) throws IOException {
        while (attributes.getCurrentOffset() < end) {
            int tag = (int) attributes.readULEB128();
            if (tag == TAG_CPU_ARCH) {
                int arch = (int) attributes.readULEB128();
                // An architecture number past the table, or 0 whose entry is null, gives absent.
                // For example, 10 gives "7" and 3 gives "5T".
                return Optional.fromNullable(
                        arch < ARM_VERSIONS.length ? ARM_VERSIONS[arch] : null);
            }
            // Tags 4, 5 and the odd tags above 32 hold strings; 32 holds a number and a string;
            // the others hold a number.
            if (tag == 32) {
                attributes.readULEB128();
                attributes.readNullTerminatedString(STRINGS);
            } else if (tag == 4 || tag == 5 || (tag > 32 && tag % 2 == 1)) {
                attributes.readNullTerminatedString(STRINGS);
            } else {
                attributes.readULEB128();
            }
        }
        return Optional.absent();
    }

    /**
     * Named ranges of every DWARF 2 to 4 compilation unit; a unit that can't be read (another
     * version, an unknown form) is left out.
     */
    private Optional<NamedRanges> readNamedRanges(List<ElfSectionHeader> sections)
            throws IOException {
        ElfSectionHeader infoSection = findSection(sections, DEBUG_INFO);
        ElfSectionHeader abbrevSection = findSection(sections, DEBUG_ABBREV);
        // Entries can't be decoded without their abbreviations, so both sections are required.
        if (infoSection == null || abbrevSection == null) {
            return Optional.absent();
        }
        ElfSectionHeader strSection = findSection(sections, DEBUG_STR);
        ByteReader info = sectionReader(infoSection);
        ByteReader abbrev = sectionReader(abbrevSection);
        // str may be null. Only STRP values need it, and they fail that unit when it is missing.
        ByteReader str = strSection != null ? sectionReader(strSection) : null;

        // Abbreviation tables are keyed by their .debug_abbrev offset, so units that share a table
        // parse it once.
        Map<Long, Map<Long, DebugAbbrevEntry>> abbrevTables =
                new HashMap<Long, Map<Long, DebugAbbrevEntry>>();
        // A single map handed to NamedRangeIndex for every unit, not a new map per unit.
        Map<Long, DebugInfoEntry> nameIndex = new HashMap<Long, DebugInfoEntry>();
        List<NamedRange> ranges = new ArrayList<NamedRange>();
        long offset = 0;
        while (offset < infoSection.shSize) {
            info.seek(offset);
            long length = readUnitLength(info);
            // The gap between unit start and current offset tells the format: 4 bytes for 32-bit
            // DWARF, 12 for the 64-bit escape. Only 4 selects 4-byte offsets.
            int offsetSize = info.getCurrentOffset() - offset == 4 ? 4 : 8;
            // The length counts from after the length field. A unit at 0 with length 0x50 and a
            // 4-byte field ends at 0x54.
            long end = info.getCurrentOffset() + length;
            int version = (int) info.readLong(2);
            // Other versions are not parsed; offset still moves to their end.
            if (version >= 2 && version <= 4) {
                try {
                    long abbrevOffset = info.readLong(offsetSize);
                    int pointerSize = (int) info.readLong(1);
                    if (!abbrevTables.containsKey(abbrevOffset)) {
                        abbrevTables.put(abbrevOffset, readAbbrevTable(abbrev, abbrevOffset));
                    }
                    CompilationUnit unit = new CompilationUnit(offset, length, version, abbrevOffset,
                            pointerSize, readEntries(info, end, offset, version, offsetSize,
                                    pointerSize, abbrevTables.get(abbrevOffset), str));
                    // A unit with no entries contributes no ranges.
                    if (!unit.debugInfoEntries.isEmpty()) {
                        // NamedRangeIndex gets the whole-file reader and its byte order, not a
                        // section reader, plus the .debug_ranges header, which is looked up again
                        // for each unit and may be null.
                        ranges.addAll(NamedRangeIndex.from(unit, _reader, _reader.getByteOrder(),
                                nameIndex, findSection(sections, DEBUG_RANGES)).getRanges());
                    }
                } catch (IOException e) {
                    DeveloperTools.logW("Skipped the compilation unit at .debug_info offset "
                            + offset, e);
                }
            }
            // The next unit is found from the declared length, not from where reading stopped, so
            // a skipped or short-read unit does not shift the ones after it.
            offset = end;
        }
        return Optional.of(new NamedRanges(ranges));
    }

    /**
     * Reads a unit's initial length: 4 bytes, or 0xffffffff and 8 bytes in 64-bit DWARF, whose
     * offsets are 8 bytes long.
     */
    private static long readUnitLength(ByteReader reader) throws IOException {
        long length = reader.readLong(4);
        // 0xffffffff is the 64-bit DWARF escape; the real length follows as 8 bytes.
        return length == 0xffffffffL ? reader.readLong(8) : length;
    }

    private static Map<Long, DebugAbbrevEntry> readAbbrevTable(ByteReader abbrev, long offset)
            throws IOException {
        Map<Long, DebugAbbrevEntry> table = new HashMap<Long, DebugAbbrevEntry>();
        abbrev.seek(offset);
        // Abbreviations follow one another until a code of 0. Each code is the key that
        // .debug_info entries use to choose their layout.
        for (long code = abbrev.readULEB128(); code != 0; code = abbrev.readULEB128()) {
            // Tags not listed in DWTag become null but are still kept, so their entries can be
            // parsed and skipped.
            DWTag tag = DWTag.fromCode(abbrev.readULEB128());
            boolean hasChildren = abbrev.readLong(1) != 0;
            List<DebugAbbrevEntry.Attribute> attributes = new ArrayList<DebugAbbrevEntry.Attribute>();
            for (;;) {
                long attribute = abbrev.readULEB128();
                long form = abbrev.readULEB128();
                // A pair of zeros ends the attribute list of one abbreviation.
                if (attribute == 0 && form == 0) {
                    break;
                }
                // Attributes that are not read and unknown forms are kept as nulls, so the value
                // positions still line up when entries are read.
                attributes.add(new DebugAbbrevEntry.Attribute(DWAttribute.fromCode(attribute),
                        DWForm.fromCode(form)));
            }
            table.put(code, new DebugAbbrevEntry(tag, hasChildren, attributes));
        }
        return table;
    }

    /**
     * Reads a unit's entries up to end, in order; the first is the unit's root, and each entry's
     * children are linked to it. Reference addresses are .debug_info offsets.
     */
    private static List<DebugInfoEntry> readEntries(ByteReader info, long end, long unitOffset,
            int version, int offsetSize, int pointerSize, Map<Long, DebugAbbrevEntry> abbrevs,
            ByteReader str) throws IOException {
        List<DebugInfoEntry> entries = new ArrayList<DebugInfoEntry>();
        // A stack of open parents. An entry with children is pushed, and a 0 code pops the
        // innermost one, so each entry joins the children of the nearest parent still open.
        Deque<DebugInfoEntry> parents = new ArrayDeque<DebugInfoEntry>();
        while (info.getCurrentOffset() < end) {
            long entryOffset = info.getCurrentOffset();
            long code = info.readULEB128();
            if (code == 0) {
                // Ends a list of siblings.
                parents.poll();
                continue;
            }
            DebugAbbrevEntry abbrev = abbrevs.get(code);
            if (abbrev == null) {
                // With no layout for this code its size is unknown, so the rest of the unit can't
                // be read; readNamedRanges then skips the unit.
                throw new IOException("Unknown abbreviation code " + code);
            }
            Map<String, AttributeValue> values = new HashMap<String, AttributeValue>();
            for (DebugAbbrevEntry.Attribute attribute : abbrev.attributes) {
                DWForm form = attribute.form;
                // An indirect form stores its real form as a ULEB128 in front of the value. The
                // loop allows that real form to be indirect again.
                while (form == DWForm.INDIRECT) {
                    form = DWForm.fromCode(info.readULEB128());
                }
                if (form == null) {
                    throw new IOException("Unknown attribute form");
                }
                // The value is read even when the attribute isn't kept, because reading it is what
                // moves the reader to the next value.
                AttributeValue.Raw raw = readValue(info, form, version, offsetSize, pointerSize, str);
                if (attribute.attribute != null) {
                    // Values are keyed by the enum constant name, such as "NAME" or "LOW_PC".
                    String name = attribute.attribute.toString();
                    values.put(name, new AttributeValue(name, form, raw));
                }
            }
            DebugInfoEntry entry =
                    new DebugInfoEntry(unitOffset, entryOffset, (int) code, abbrev.tag, values);
            // The first entry, the unit's root, has no parent to join.
            if (!parents.isEmpty()) {
                parents.peek().children.add(entry);
            }
            entries.add(entry);
            if (abbrev.hasChildren) {
                parents.push(entry);
            }
        }
        return entries;
    }

    /**
     * DATAn and REFn values stay bytes, strings are strings and every other number is a Long.
     */
    private static AttributeValue.Raw readValue(ByteReader info, DWForm form, int version,
            int offsetSize, int pointerSize, ByteReader str) throws IOException {
        // Only INDIRECT reaches the default, and readEntries resolves it before calling.
        switch (form) {
            case DATA1:
            case REF1:
                // Fixed-size data and references are kept as raw bytes in file order; their width
                // is 1, 2, 4 or 8 bytes by form.
                return bytes(info.readBytes(1));
            case DATA2:
            case REF2:
                return bytes(info.readBytes(2));
            case DATA4:
            case REF4:
                return bytes(info.readBytes(4));
            case DATA8:
            case REF8:
                return bytes(info.readBytes(8));
            case BLOCK1:
                // Blocks carry a length prefix of 1, 2 or 4 bytes, or a ULEB128 for BLOCK and
                // EXPRLOC, followed by that many bytes.
                return bytes(info.readBytes((int) info.readLong(1)));
            case BLOCK2:
                return bytes(info.readBytes((int) info.readLong(2)));
            case BLOCK4:
                return bytes(info.readBytes((int) info.readLong(4)));
            case BLOCK:
            case EXPRLOC:
                return bytes(info.readBytes((int) info.readULEB128()));
            case STRING:
                return string(info.readNullTerminatedString(STRINGS));
            case STRP:
                if (str == null) {
                    throw new IOException("No " + DEBUG_STR + " section");
                }
                // The value is an offset into .debug_str, as wide as the unit's offsets, where the
                // null-terminated string starts.
                str.seek(info.readLong(offsetSize));
                return string(str.readNullTerminatedString(STRINGS));
            case ADDR:
                return number(info.readLong(pointerSize));
            case REF_ADDR:
                // The size of an address in DWARF 2, of an offset from DWARF 3 on.
                return number(info.readLong(version == 2 ? pointerSize : offsetSize));
            case SEC_OFFSET:
                return number(info.readLong(offsetSize));
            case FLAG:
                return number(info.readLong(1));
            case FLAG_PRESENT:
                // FLAG_PRESENT takes no bytes in .debug_info; its presence in the abbreviation
                // means true.
                return number(1);
            case SDATA:
                return number(info.readSLEB128());
            case UDATA:
            case REF_UDATA:
                return number(info.readULEB128());
            case REF_SIG8:
                return number(info.readLong(8));
            default:
                throw new IOException("Unexpected attribute form " + form);
        }
    }

    private static AttributeValue.Raw bytes(byte[] value) {
        return new AttributeValue.Raw(value, AttributeValue.ValueType.BYTES);
    }

    private static AttributeValue.Raw string(String value) {
        return new AttributeValue.Raw(value, AttributeValue.ValueType.STRING);
    }

    private static AttributeValue.Raw number(long value) {
        return new AttributeValue.Raw(value, AttributeValue.ValueType.NUMBER);
    }

    /**
     * Runs every line number program of .debug_line (versions 2 to 4; others are skipped) and
     * returns the rows in the order they were made.
     */
    private static List<DebugLineEntry> readLines(ByteReader line, long size) throws IOException {
        List<DebugLineEntry> rows = new ArrayList<DebugLineEntry>();
        long offset = 0;
        while (offset < size) {
            line.seek(offset);
            long length = readUnitLength(line);
            // Same format test as for .debug_info: a 4-byte gap means 32-bit DWARF with 4-byte
            // offsets.
            int offsetSize = line.getCurrentOffset() - offset == 4 ? 4 : 8;
            long end = line.getCurrentOffset() + length;
            int version = (int) line.readLong(2);
            if (version >= 2 && version <= 4) {
                // header_length counts from just after this field to the first opcode of the
                // program.
                long headerLength = line.readLong(offsetSize);
                // The program start is fixed here, so header fields that are not read are stepped
                // over by the seek below.
                long programStart = line.getCurrentOffset() + headerLength;
                int minInstructionLength = (int) line.readLong(1);
                // The maximum operations field exists only from version 4 on, so earlier headers
                // must not read it.
                if (version >= 4) {
                    line.readLong(1); // maximum operations per instruction
                }
                boolean defaultIsStmt = line.readLong(1) != 0;
                // line_base is signed, so the byte cast turns 0xfb into -5.
                int lineBase = (byte) line.readLong(1);
                int lineRange = (int) line.readLong(1);
                int opcodeBase = (int) line.readLong(1);
                // Index 0 stays unused; entry i holds the operand count of standard opcode i,
                // which lets opcodes without their own case be skipped.
                int[] argumentCounts = new int[opcodeBase];
                for (int i = 1; i < opcodeBase; i++) {
                    argumentCounts[i] = (int) line.readLong(1);
                }
                List<String> directories = new ArrayList<String>();
                // Each list ends with an empty string, that is, a lone null byte.
                for (String dir = line.readNullTerminatedString(STRINGS); !dir.isEmpty();
                        dir = line.readNullTerminatedString(STRINGS)) {
                    directories.add(dir);
                }
                List<String> files = new ArrayList<String>();
                for (String file = line.readNullTerminatedString(STRINGS); !file.isEmpty();
                        file = line.readNullTerminatedString(STRINGS)) {
                    files.add(readFileEntry(line, file, directories));
                }
                line.seek(programStart);
                runLineProgram(line, end, minInstructionLength, defaultIsStmt, lineBase, lineRange,
                        opcodeBase, argumentCounts, directories, files, rows);
            }
            // The next unit starts at end, even when its program returned early.
            offset = end;
        }
        return rows;
    }

    private static String readFileEntry(ByteReader line, String name, List<String> directories)
            throws IOException {
        // A 1-based index into the directory list. For example, index 2 with directories [a, b]
        // and name x.c gives "b/x.c".
        int directory = (int) line.readULEB128();
        line.readULEB128(); // modification time
        line.readULEB128(); // length
        // Directory 0 is the unit's own directory, which the line table does not name.
        if (directory == 0 || name.startsWith("/") || directory > directories.size()) {
            return name;
        }
        return directories.get(directory - 1) + "/" + name;
    }

    private static void runLineProgram(ByteReader line, long end, int minInstructionLength,
            boolean defaultIsStmt, int lineBase, int lineRange, int opcodeBase,
            int[] argumentCounts, List<String> directories, List<String> files,
            List<DebugLineEntry> rows) throws IOException {
        long address = 0;
        int file = 1;
        long lineNumber = 1;
        while (line.getCurrentOffset() < end) {
            int opcode = (int) line.readLong(1);
            // Special opcode. For example, with opcodeBase 13, lineBase -5 and lineRange 14,
            // opcode 75 gives adjusted 62: the address moves 4 times minInstructionLength, and the
            // line moves -5 + 6 = +1.
            if (opcode >= opcodeBase) {
                int adjusted = opcode - opcodeBase;
                address += (long) (adjusted / lineRange) * minInstructionLength;
                lineNumber += lineBase + adjusted % lineRange;
                rows.add(new DebugLineEntry(address, fileName(files, file), lineNumber, false));
                continue;
            }
            switch (opcode) {
                case 0: { // extended opcode
                    // The length covers the extended opcode byte and its operands, so next is
                    // where the following opcode starts.
                    long length = line.readULEB128();
                    long next = line.getCurrentOffset() + length;
                    int extended = (int) line.readLong(1);
                    if (extended == 1) { // end_sequence
                        rows.add(new DebugLineEntry(address, fileName(files, file), lineNumber,
                                true));
                        address = 0;
                        file = 1;
                        lineNumber = 1;
                    } else if (extended == 2) { // set_address
                        // The operand takes the rest of the instruction, so length 5 reads a
                        // 4-byte address and length 9 an 8-byte one.
                        address = line.readLong((int) length - 1);
                    } else if (extended == 3) { // define_file
                        String name = line.readNullTerminatedString(STRINGS);
                        files.add(readFileEntry(line, name, directories));
                    }
                    // An extended opcode that reaches or passes the program end finishes the
                    // program.
                    if (next >= end) {
                        return;
                    }
                    // Seeking to next steps over the operands of extended opcodes that are not
                    // handled, and any operand bytes the handled ones left unread.
                    line.seek(next);
                    break;
                }
                case 1: // copy
                    rows.add(new DebugLineEntry(address, fileName(files, file), lineNumber, false));
                    break;
                case 2: // advance_pc
                    // advance_pc's operand is in units of the minimum instruction length.
                    address += line.readULEB128() * minInstructionLength;
                    break;
                case 3: // advance_line
                    lineNumber += line.readSLEB128();
                    break;
                case 4: // set_file
                    file = (int) line.readULEB128();
                    break;
                case 8: // const_add_pc
                    // Moves the address as special opcode 255 would, without a row or a line
                    // change. With opcodeBase 13 and lineRange 14 that is 17 times
                    // minInstructionLength.
                    address += (long) ((255 - opcodeBase) / lineRange) * minInstructionLength;
                    break;
                case 9: // fixed_advance_pc
                    // fixed_advance_pc takes a raw 2-byte delta that is not scaled by the
                    // instruction length.
                    address += line.readLong(2);
                    break;
                // This covers standard opcodes 5, 6 and 7 and those of 10 or more below
                // opcodeBase; their operand counts come from the header.
                default:
                    // Other standard opcodes change no register that is kept; their operands
                    // are LEB128 numbers.
                    for (int i = 0; i < argumentCounts[opcode]; i++) {
                        line.readULEB128();
                    }
            }
        }
    }

    private static String fileName(List<String> files, int file) {
        // File numbers are 1-based. 0 or an index past the list gives null rather than an
        // exception.
        return file >= 1 && file <= files.size() ? files.get(file - 1) : null;
    }

    /**
     * Copies the whole section into memory, so every later seek on the returned reader is an
     * offset within that section.
     */
    private ByteReader sectionReader(ElfSectionHeader section) throws IOException {
        _reader.seek(section.shOffset);
        return arrayReader(_reader.readBytes((int) section.shSize));
    }

    private ByteReader arrayReader(byte[] bytes) {
        ByteReader reader = new ByteReader(new SeekableByteArrayInputStream(bytes));
        // Every section reader has to read multi-byte values in the file's byte order.
        reader.setByteOrder(_reader.getByteOrder());
        return reader;
    }

    /**
     * The first section with that name wins; sections with a null name never match.
     */
    private static ElfSectionHeader findSection(List<ElfSectionHeader> sections, String name) {
        for (ElfSectionHeader section : sections) {
            if (name.equals(section.name)) {
                return section;
            }
        }
        return null;
    }

    /**
     * The first section of that type wins.
     */
    private static ElfSectionHeader findSection(List<ElfSectionHeader> sections, long type) {
        for (ElfSectionHeader section : sections) {
            if (section.shType == type) {
                return section;
            }
        }
        return null;
    }
}
