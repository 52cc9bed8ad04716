/*
 * Supplies a NamedRangesResolver that ignores every argument and always reports no ranges.
 */
package com.crashlytics.tools.utils.dwarf.processor;

import com.crashlytics.tools.utils.SymbolNameProvider;
import com.crashlytics.tools.utils.dwarf.NamedRange;

import java.util.Collections;
import java.util.List;

public class MissingSectionNamedRangesResolver implements NamedRangesResolver {

    @Override
    public List<NamedRange> resolveNamedRanges(final long debugRangesOffset, final SymbolNameProvider parentSymbol,
            final long parentAddress) {
        // Collections.emptyList returns a shared immutable list, so callers must not add to the
        // result.
        return Collections.emptyList();
    }

}
