// SKELETON: placeholder until the real class is written
package com.crashlytics.tools.utils.dwarf;
public enum DWAttribute { ABSTRACT_ORIGIN, DECLARATION, HIGH_PC, INLINE, LINKAGE_NAME, LOW_PC, NAME, RANGES, SPECIFICATION }
