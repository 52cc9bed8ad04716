package com.crashlytics.tools.utils.dwarf;

import java.util.HashMap;
import java.util.Map;

/**
 * The DWARF attributes that are read (DW_AT_*); codes of other attributes map to none, and their
 * values are skipped.
 */
public enum DWAttribute {
    NAME(0x03),
    LOW_PC(0x11),
    HIGH_PC(0x12),
    INLINE(0x20),
    ABSTRACT_ORIGIN(0x31),
    DECLARATION(0x3c),
    SPECIFICATION(0x47),
    RANGES(0x55),
    // DWARF 4's code, and DW_AT_MIPS_linkage_name that older compilers write for the same thing.
    LINKAGE_NAME(0x6e, 0x2007);

    /**
     * Both LINKAGE_NAME codes map here, so callers see one attribute whichever code the compiler
     * wrote.
     */
    private static final Map<Integer, DWAttribute> BY_CODE = new HashMap<Integer, DWAttribute>();

    static {
        for (DWAttribute attribute : values()) {
            for (int code : attribute._codes) {
                BY_CODE.put(code, attribute);
            }
        }
    }

    private final int[] _codes;

    DWAttribute(int... codes) {
        _codes = codes;
    }

    /**
     * @return the attribute, or null for a code that is not read
     */
    public static DWAttribute fromCode(long code) {
        // Codes arrive as ULEB128 reads, hence the long; a code not listed gives null and its
        // value is still read, then dropped.
        return BY_CODE.get((int) code);
    }
}
