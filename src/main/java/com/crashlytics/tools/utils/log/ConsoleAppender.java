package com.crashlytics.tools.utils.log;

/**
 * Class representing a relocated log4j console appender.
 */
public class ConsoleAppender extends com.crashlytics.reloc.org.apache.log4j.ConsoleAppender {

}
