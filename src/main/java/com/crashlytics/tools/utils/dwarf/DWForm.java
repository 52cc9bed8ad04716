package com.crashlytics.tools.utils.dwarf;

import java.util.HashMap;
import java.util.Map;

/**
 * Attribute value forms (DW_FORM_*) of DWARF 2 to 4.
 */
public enum DWForm {
    ADDR(0x01),
    BLOCK2(0x03),
    BLOCK4(0x04),
    DATA2(0x05),
    DATA4(0x06),
    DATA8(0x07),
    STRING(0x08),
    BLOCK(0x09),
    BLOCK1(0x0a),
    DATA1(0x0b),
    FLAG(0x0c),
    SDATA(0x0d),
    STRP(0x0e),
    UDATA(0x0f),
    REF_ADDR(0x10),
    REF1(0x11),
    REF2(0x12),
    REF4(0x13),
    REF8(0x14),
    REF_UDATA(0x15),
    /**
     * The real form follows in the data as a ULEB128; the parser resolves it before reading the
     * value.
     */
    INDIRECT(0x16),
    SEC_OFFSET(0x17),
    EXPRLOC(0x18),
    FLAG_PRESENT(0x19),
    REF_SIG8(0x20);

    /**
     * Filled once when the enum loads and never changed after.
     */
    private static final Map<Integer, DWForm> BY_CODE = new HashMap<Integer, DWForm>();

    static {
        for (DWForm form : values()) {
            BY_CODE.put(form._code, form);
        }
    }

    private final int _code;

    DWForm(int code) {
        _code = code;
    }

    /**
     * @return the form, or null for an unknown code (whose value size can't be known)
     */
    public static DWForm fromCode(long code) {
        // A null here makes the parser drop the whole compilation unit, since the size of this
        // value and so the place of every later one are unknown.
        return BY_CODE.get((int) code);
    }
}
