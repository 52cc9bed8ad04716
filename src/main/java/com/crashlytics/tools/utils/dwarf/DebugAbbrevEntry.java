// SKELETON: placeholder until the real class is written
package com.crashlytics.tools.utils.dwarf;
public class DebugAbbrevEntry { public static class Attribute { } }
