package com.crashlytics.tools.utils.dwarf;

import java.util.HashMap;
import java.util.Map;

/**
 * DWARF entry tags (DW_TAG_*) of the entries that carry code addresses; other tags map to none.
 */
public enum DWTag {
    LEXICAL_BLOCK(0x0b),
    COMPILE_UNIT(0x11),
    INLINED_SUBROUTINE(0x1d),
    SUBPROGRAM(0x2e);

    /**
     * A tag not listed gives null, but entries using it are still read and linked; only the tag is
     * left out.
     */
    private static final Map<Integer, DWTag> BY_CODE = new HashMap<Integer, DWTag>();

    static {
        for (DWTag tag : values()) {
            BY_CODE.put(tag._code, tag);
        }
    }

    private final int _code;

    DWTag(int code) {
        _code = code;
    }

    /**
     * @return the tag, or null for a code not listed here
     */
    public static DWTag fromCode(long code) {
        return BY_CODE.get((int) code);
    }
}
