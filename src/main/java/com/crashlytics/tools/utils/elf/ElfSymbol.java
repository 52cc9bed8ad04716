package com.crashlytics.tools.utils.elf;

/**
 * Class representing an entry of an ELF symbol table, with its name resolved.
 */
public final class ElfSymbol {

    private static final int STT_FUNC = 2;
    private static final int SHN_UNDEF = 0;

    public final String name;
    public final long stValue;
    public final long stSize;
    public final int stInfo;
    public final int stShndx;

    public ElfSymbol(String name, long stValue, long stSize, int stInfo, int stShndx) {
        this.name = name;
        this.stValue = stValue;
        this.stSize = stSize;
        this.stInfo = stInfo;
        this.stShndx = stShndx;
    }

    /**
     * @return whether this is a function defined in this file
     */
    public boolean isDefinedFunction() {
        // The low four bits of st_info hold the symbol type. Section index 0 marks a symbol that
        // is referenced here but defined elsewhere.
        return (stInfo & 0xf) == STT_FUNC && stShndx != SHN_UNDEF;
    }
}
