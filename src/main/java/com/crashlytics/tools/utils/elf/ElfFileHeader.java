package com.crashlytics.tools.utils.elf;

/**
 * Class representing an ELF file header.
 */
public final class ElfFileHeader {

    /**
     * Identification bytes read before the rest of the header; the field values below depend on
     * them.
     */
    private ElfFileIdent _ident;
    public int eType;
    public int eMachine;
    public long eVersion;
    public long eEntry; // entry point if applicable
    public long ePhoff; // program header file offset
    public long eShoff; // section header file offset
    public long eFlags;
    public int eEhsize; // file header size
    public int ePhentsize; // program header entry size
    public int ePhnum; // number of program header entries
    public int eShentsize; // section header entry size
    /**
     * Entries are eShentsize bytes each, starting at eShoff, so the table ends at eShoff + eShnum
     * * eShentsize.
     */
    public int eShnum; // number of section header entries
    public int eShstrndx; // section header string table index

    public ElfFileHeader(ElfFileIdent ident) {
        _ident = ident;
    }

    public ElfFileIdent getElfFileIdent() {
        return _ident;
    }

}
