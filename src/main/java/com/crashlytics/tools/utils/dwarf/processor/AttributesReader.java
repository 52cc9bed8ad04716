/*
 * Declares a reader that turns a list of abbreviation attribute entries into a T and may fail with
 * IOException.
 */
package com.crashlytics.tools.utils.dwarf.processor;

import com.crashlytics.tools.utils.dwarf.DebugAbbrevEntry;

import java.io.IOException;
import java.util.List;

public interface AttributesReader<T> {

    public T readAttributes(List<DebugAbbrevEntry.Attribute> attributes) throws IOException;

}
