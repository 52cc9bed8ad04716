package com.crashlytics.tools.utils.log;

/**
 * Class representing a relocated log4j pattern layout.
 */
public class PatternLayout extends com.crashlytics.reloc.org.apache.log4j.PatternLayout {

}
