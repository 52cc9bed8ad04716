/*
 * Holds a sorted, read-only copy of the given ranges, so later changes to the caller's list do not
 * reach it.
 */
package com.crashlytics.tools.utils.elf.index;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Named address ranges, ordered by address.
 */
public class NamedRanges {

    private final List<NamedRange> _ranges;

    public NamedRanges(List<NamedRange> ranges) {
        List<NamedRange> sorted = new ArrayList<NamedRange>(ranges);
        // Ranges with equal start addresses keep their input order, because Collections.sort is
        // stable.
        Collections.sort(sorted);
        _ranges = Collections.unmodifiableList(sorted);
    }

    public List<NamedRange> getRanges() {
        return _ranges;
    }
}
