package com.crashlytics.tools.utils.log;

/**
 * Class representing a relocated log4j rolling file appender.
 */
public class RollingFileAppender extends com.crashlytics.reloc.org.apache.log4j.RollingFileAppender {

}
