// SKELETON: placeholder until the real class is written
package com.crashlytics.tools.utils.dwarf;
public enum DWForm { DATA1, DATA2, DATA4, DATA8, REF1, REF2, REF4, REF8, REF_ADDR }
