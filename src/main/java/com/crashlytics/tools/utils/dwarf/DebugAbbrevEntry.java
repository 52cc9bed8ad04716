package com.crashlytics.tools.utils.dwarf;

import java.util.List;

/**
 * One abbreviation of .debug_abbrev: the tag, whether entries using it have children, and the
 * attribute and form of each value in order.
 */
public class DebugAbbrevEntry {

    /**
     * An attribute specification; attribute is null for an attribute that is not read, form is
     * null for an unknown form.
     */
    public static class Attribute {
        /**
         * A null attribute still holds its place in order, since its value must be read to reach
         * the next one.
         */
        public final DWAttribute attribute;
        public final DWForm form;

        public Attribute(DWAttribute attribute, DWForm form) {
            this.attribute = attribute;
            this.form = form;
        }
    }

    public final DWTag tag;
    public final boolean hasChildren;
    /**
     * In the order the values appear in each entry that uses this abbreviation.
     */
    public final List<Attribute> attributes;

    public DebugAbbrevEntry(DWTag tag, boolean hasChildren, List<Attribute> attributes) {
        this.tag = tag;
        this.hasChildren = hasChildren;
        this.attributes = attributes;
    }
}
