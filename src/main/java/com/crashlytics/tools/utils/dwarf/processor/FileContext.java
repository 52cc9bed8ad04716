/*
 * Holds a fixed bundle of inputs for DWARF processing: the debug section headers, a
 * reference-bytes converter, and two maps keyed by long offsets to strings and to
 * SymbolNameProvider values.
 */
package com.crashlytics.tools.utils.dwarf.processor;

import com.crashlytics.tools.utils.SymbolNameProvider;
import com.crashlytics.tools.utils.elf.DebugElfSectionHeaders;

import java.util.Map;

public class FileContext {

    public final DebugElfSectionHeaders debugSectionHeaders;
    public final ReferenceBytesConverter referenceBytesConverter;
    /**
     * Both maps are kept as passed, not copied, so any later change a caller makes to them is seen
     * through every reference to this context.
     */
    public final Map<Long, String> specificationMap;
    public final Map<Long, SymbolNameProvider> abstractOriginMap;

    public FileContext(final DebugElfSectionHeaders debugSectionHeaders,
            final ReferenceBytesConverter referenceBytesConverter,
            final Map<Long, String> specificationMap,
            final Map<Long, SymbolNameProvider> abstractOriginMap) {
        this.debugSectionHeaders = debugSectionHeaders;
        this.referenceBytesConverter = referenceBytesConverter;
        this.specificationMap = specificationMap;
        this.abstractOriginMap = abstractOriginMap;
    }

}
