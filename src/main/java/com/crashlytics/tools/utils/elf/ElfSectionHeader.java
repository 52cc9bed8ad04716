package com.crashlytics.tools.utils.elf;

/**
 * Class representing an ELF section header, with the section's name resolved through the section
 * name string table.
 */
public final class ElfSectionHeader {

    /**
     * The name is already resolved through the section name string table, while the numeric fields
     * hold the header's values as read.
     */
    public final String name;
    public final long shType;
    public final long shOffset; // file offset of the section's contents
    public final long shSize;
    public final long shLink; // index of an associated section, e.g. a symbol table's strings

    public ElfSectionHeader(String name, long shType, long shOffset, long shSize, long shLink) {
        this.name = name;
        this.shType = shType;
        this.shOffset = shOffset;
        this.shSize = shSize;
        this.shLink = shLink;
    }
}
