// SKELETON: placeholder until the real class is written
package com.crashlytics.tools.utils.dwarf;
public enum DWTag { COMPILE_UNIT }
