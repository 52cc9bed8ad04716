package com.crashlytics.tools.utils.elf;

import java.io.IOException;
import java.nio.ByteOrder;

/**
 * The 16 identification bytes that open an ELF file: the magic number, the file class (32 or 64
 * bit) and the data encoding (byte order) of everything after them.
 */
public final class ElfFileIdent {

    public static final int SIZE = 16;

    private static final int EI_CLASS = 4;
    private static final int EI_DATA = 5;
    private static final int ELFCLASS64 = 2;
    private static final int ELFDATA2MSB = 2;

    private final byte[] _ident;

    /**
     * Only the four magic bytes are checked, and the array itself is kept, not copied. The class
     * and encoding bytes are read later, so the array needs at least six bytes.
     */
    public ElfFileIdent(byte[] ident) throws IOException {
        if (ident[0] != 0x7f || ident[1] != 'E' || ident[2] != 'L' || ident[3] != 'F') {
            throw new IOException("Not an ELF file");
        }
        _ident = ident;
    }

    public boolean is64Bit() {
        return _ident[EI_CLASS] == ELFCLASS64;
    }

    public ByteOrder getByteOrder() {
        // Any encoding byte other than 2, an invalid one included, is read as little-endian.
        return _ident[EI_DATA] == ELFDATA2MSB ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN;
    }
}
