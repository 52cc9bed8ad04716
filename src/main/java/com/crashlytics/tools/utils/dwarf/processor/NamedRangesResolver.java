/*
 * Declares a lookup that takes a long offset, a parent SymbolNameProvider and a parent address,
 * and returns a list of NamedRange.
 */
package com.crashlytics.tools.utils.dwarf.processor;

import com.crashlytics.tools.utils.SymbolNameProvider;
import com.crashlytics.tools.utils.dwarf.NamedRange;

import java.util.List;

public interface NamedRangesResolver {

    public List<NamedRange> resolveNamedRanges(long debugRangesOffset, SymbolNameProvider parentSymbol,
            long parentAddress);

}
