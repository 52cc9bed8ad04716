// SKELETON: placeholder until the real class is written
package com.crashlytics.tools.utils.elf;
public class ElfFileIdent { }
