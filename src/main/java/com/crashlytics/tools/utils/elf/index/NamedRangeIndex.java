/*
 * Turns one DWARF compilation unit into a sorted list of named address ranges, cutting enclosing
 * ranges around the ranges of nested named entries. Indexing walks every entry under the unit's
 * root and records inline and declaration entries in the caller's nameIndex. It then resolves each
 * entry's name through specification and abstract-origin links and collects ranges from low/high
 * pc or, through a RangesResolver, from .debug_ranges. Partitioning rebuilds the tree with only
 * the entries that got ranges, flattens each tree so child ranges replace the parts of the parent
 * they cover, and sorts the result. Indexing must finish before partitioning, since partitioning
 * reads the map that indexing builds.
 */
package com.crashlytics.tools.utils.elf.index;

import static com.crashlytics.tools.utils.dwarf.DWAttribute.ABSTRACT_ORIGIN;
import static com.crashlytics.tools.utils.dwarf.DWAttribute.DECLARATION;
import static com.crashlytics.tools.utils.dwarf.DWAttribute.HIGH_PC;
import static com.crashlytics.tools.utils.dwarf.DWAttribute.INLINE;
import static com.crashlytics.tools.utils.dwarf.DWAttribute.LINKAGE_NAME;
import static com.crashlytics.tools.utils.dwarf.DWAttribute.LOW_PC;
import static com.crashlytics.tools.utils.dwarf.DWAttribute.NAME;
import static com.crashlytics.tools.utils.dwarf.DWAttribute.RANGES;
import static com.crashlytics.tools.utils.dwarf.DWAttribute.SPECIFICATION;

import com.crashlytics.reloc.com.google.common.base.Function;
import com.crashlytics.reloc.com.google.common.base.Optional;
import com.crashlytics.reloc.com.google.common.collect.Collections2;
import com.crashlytics.reloc.com.google.common.collect.Lists;
import com.crashlytics.reloc.com.google.common.collect.Maps;
import com.crashlytics.reloc.com.google.common.collect.Sets;
import com.crashlytics.tools.android.DeveloperTools;
import com.crashlytics.tools.utils.dwarf.CompilationUnit;
import com.crashlytics.tools.utils.dwarf.DWAttribute;
import com.crashlytics.tools.utils.dwarf.DWForm;
import com.crashlytics.tools.utils.dwarf.DebugInfoEntry;
import com.crashlytics.tools.utils.dwarf.DebugInfoEntry.AttributeValue;
import com.crashlytics.tools.utils.dwarf.DebugRangeEntry;
import com.crashlytics.tools.utils.elf.ElfSectionHeader;
import com.crashlytics.tools.utils.io.ByteReader;

import java.io.IOException;
import java.nio.ByteOrder;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NamedRangeIndex {

  /**
   * Turns an offset taken from DW_AT_ranges into the list of ranges stored there; from picks the
   * implementation, and the package-private constructor accepts any.
   */
  interface RangesResolver {
    List<DebugRangeEntry> resolveRangeEntries(long debugRangeOffset);
  }

  /**
   * Reads a range list straight from the section bytes as begin/end pairs of addressSize bytes
   * each, starting with the unit's low pc as the base.
   */
  private static class DefaultRangesResolver implements RangesResolver {

    private final ByteReader byteReader;
    private final long baseAddress;
    private final int addressSize;
    /**
     * Added to each requested offset before seeking, so callers pass offsets relative to the start
     * of the section.
     */
    private final long debugRangesOffset;

    DefaultRangesResolver(ByteReader byteReader, long baseAddress, int addressSize, long debugRangesOffset) {
      this.byteReader = byteReader;
      this.baseAddress = baseAddress;
      this.addressSize = addressSize;
      this.debugRangesOffset = debugRangesOffset;
    }

    @Override
    public List<DebugRangeEntry> resolveRangeEntries(long offset) {
      List<DebugRangeEntry> debugRangeEntries = new LinkedList<>();

      long beginAddress;
      long endAddress;

      try {

        byteReader.seek(this.debugRangesOffset + offset);

        // The base is reset on every call, so a base selection entry in one list never carries
        // over into another.
        long currentBaseAddress = baseAddress;

        for (;;) {
          beginAddress = byteReader.readLong(this.addressSize);
          endAddress = byteReader.readLong(this.addressSize);

          // A pair of zeros ends the list; it is read but never stored.
          if (beginAddress == 0x00L && endAddress == 0x00L) {
            break;
          }

          // Base address selection entry: a begin of all ones at this address size (readLong
          // zero-extends, so 0xffffffff for 4 bytes) replaces the base for the following entries
          // instead of producing a range.
          if (beginAddress == -1L >>> (64 - 8 * this.addressSize)) {
            currentBaseAddress = endAddress;
            continue;
          }

          // Each ordinary pair is stored with the base in effect at that point; after a selection
          // entry whose end is 0x4000, later pairs carry base 0x4000 instead of the unit's low pc.
          debugRangeEntries.add(new DebugRangeEntry(currentBaseAddress, beginAddress, endAddress));
        }

      } catch (IOException e) {
        // On a read failure the pairs gathered so far are discarded, so the entry gets no ranges
        // from DW_AT_ranges at all.
        DeveloperTools.logE("Could not properly resolve range entries", e);
        return Collections.emptyList();
      }

      return debugRangeEntries;
    }
  }

  /**
   * Used when there is no .debug_ranges header: any DW_AT_ranges attribute then yields nothing,
   * leaving only low/high pc ranges.
   */
  private static class NoOpRangesResolver implements RangesResolver {
    @Override
    public List<DebugRangeEntry> resolveRangeEntries(long debugRangeOffset) {
      return Collections.emptyList();
    }
  }

  private final ByteOrder _byteOrder;
  private final RangesResolver _rangesResolver;

  /**
   * Creates a {@link NamedRanges} from the supplied {@link CompilationUnit} by creating a one to many relationship between DW_AT_name and the
   * representative memory region(s).
   *
   * @param compilationUnit The {@link CompilationUnit} to partition
   * @param byteReader A {@link ByteReader} for the section which contains the ranges data
   * @param byteOrder Big/little endian
   * @param debugRangesHeader Header for the .debug_ranges section, or null if DW_AT_ranges are not used in this compilation unit
   * @return The {@link NamedRanges} of the compilation unit, ordered by address
   */
  public static NamedRanges from(CompilationUnit compilationUnit,
                                 ByteReader byteReader,
                                 ByteOrder byteOrder,
                                 Map<Long, DebugInfoEntry> nameIndex,
                                 ElfSectionHeader debugRangesHeader) {

    // The root entry's low pc becomes the starting base for range lists; a unit without one uses
    // base 0.
    Optional<AttributeValue> compilationUnitLowPc = Optional.fromNullable(compilationUnitEntry(compilationUnit).getAttributeValue(LOW_PC));
    long baseAddress = compilationUnitLowPc.isPresent() ? compilationUnitLowPc.get().referenceBytesAsLong(byteOrder) : 0;

    RangesResolver rangesResolver = debugRangesHeader != null
        ? new DefaultRangesResolver(byteReader, baseAddress, compilationUnit.pointerSize, debugRangesHeader.shOffset)
        : new NoOpRangesResolver();

    // nameIndex is shared with the caller and gains this unit's inline and declaration entries as
    // a side effect.
    return new NamedRangeIndex(byteOrder, rangesResolver).partition(compilationUnit, nameIndex);
  }

  /**
   * Takes any resolver, so partition can run without reading section bytes.
   */
  NamedRangeIndex(ByteOrder byteOrder, RangesResolver rangesResolver) {
    _byteOrder = byteOrder;
    _rangesResolver = rangesResolver;
  }

  NamedRanges partition(CompilationUnit compilationUnit, Map<Long, DebugInfoEntry> nameIndex) {
    List<NamedRange> namedRanges = Lists.newArrayList();
    // Indexing runs first because it fills both this map and nameIndex; the steps after it only
    // read them. The root entry is never partitioned itself, only its children.
    Map<Long, List<NamedRange>> referenceAddrToNamedRanges = indexCompilationUnit(compilationUnit, _rangesResolver, _byteOrder, nameIndex);

    namedRanges.addAll(partitionEntries(compilationUnitEntry(compilationUnit).children, referenceAddrToNamedRanges));

    return new NamedRanges(namedRanges);
  }

  /**
   * Builds the pruned tree for one entry: an entry with ranges becomes a single node over its
   * resolved children, while an entry without ranges is dropped and its resolved descendants are
   * returned in its place, one level up.
   */
  private static List<ResolvedDieNode> reconstituteHierarchy(DebugInfoEntry entry, Map<Long, List<NamedRange>> referenceAddrToNamedRanges) {
    Optional<List<NamedRange>> resolvedSymbol = Optional.fromNullable(referenceAddrToNamedRanges.get(entry.referenceAddr));

    if (resolvedSymbol.isPresent()) {
      return Lists.newArrayList(new ResolvedDieNode(resolvedSymbol.get(), reconstituteChildrenHierarchy(entry, referenceAddrToNamedRanges)));
    }

    return reconstituteChildrenHierarchy(entry, referenceAddrToNamedRanges);
  }

  private static List<ResolvedDieNode> reconstituteChildrenHierarchy(DebugInfoEntry entry, Map<Long, List<NamedRange>> referenceAddrToNamedRanges) {
    List<ResolvedDieNode> resolvedChildren = Lists.newArrayList();
    for (final DebugInfoEntry child : entry.children) {
      resolvedChildren.addAll(reconstituteHierarchy(child, referenceAddrToNamedRanges));
    }
    return resolvedChildren;
  }

  /**
   * Each top-level child is flattened on its own, then all results are sorted together by
   * NamedRange's natural ordering, so ranges from separate subtrees are ordered but never cut
   * against each other.
   */
  private static List<NamedRange> partitionEntries(List<DebugInfoEntry> entries, Map<Long, List<NamedRange>> referenceAddrToNamedRanges) {
    List<NamedRange> partitioned = Lists.newArrayList();

    for (DebugInfoEntry entry : entries) {
      partitioned.addAll(partitionEntry(entry, referenceAddrToNamedRanges));
    }

    return sortedByAddress(partitioned);
  }

  /**
   * A subtree with no resolved entries contributes nothing.
   */
  private static Collection<NamedRange> partitionEntry(DebugInfoEntry entry, Map<Long, List<NamedRange>> referenceAddrToNamedRanges) {
    List<ResolvedDieNode> reconciledTree = reconstituteHierarchy(entry, referenceAddrToNamedRanges);
    return reconciledTree.isEmpty() ? Collections.<NamedRange>emptySet() : flatten(reconciledTree);
  }

  private static Set<NamedRange> flatten(List<ResolvedDieNode> entries) {
    Set<NamedRange> flattened = Sets.newHashSet();
    for (ResolvedDieNode child : entries) {
      flattened.addAll(flatten(child, child.children()));
    }
    return flattened;
  }

  /**
   * Works bottom-up: a leaf yields its own ranges; otherwise every descendant is flattened first,
   * and the result is then cut into the parent's ranges.
   */
  private static Set<NamedRange> flatten(ResolvedDieNode parent, List<ResolvedDieNode> children) {
    Set<NamedRange> flattened = Sets.newHashSet();
    Set<NamedRange> flattenedChildren = Sets.newHashSet();

    if (children.isEmpty()) {
      return Sets.newHashSet(parent.ranges());
    }

    for (final ResolvedDieNode child : children) {
      flattenedChildren.addAll(flatten(child, child.children()));
    }

    flattened.addAll(flatten(parent.ranges(), flattenedChildren));

    return flattened;
  }

  /**
   * For each parent range, the child ranges it contains replace the parts they cover, and the
   * uncovered parts keep the parent's name. Child ranges that no parent range contains are left
   * out of the result.
   */
  private static Set<NamedRange> flatten(List<NamedRange> parent, Set<NamedRange> children) {
    Set<NamedRange> flattened = Sets.newHashSet();

    for (final NamedRange parentSymbol : parent) {
      List<NamedRange> within = findWithin(parentSymbol, children);
      List<NamedRange> interleaved = interleave(parentSymbol, within);

      flattened.addAll(interleaved);

      // interleave returns nothing when no child lies inside this range, because end never moves
      // from parent.end, so the parent range is added whole here.
      if (within.isEmpty()) {
        flattened.add(parentSymbol);
      }
    }

    return flattened;
  }

  /**
   * Splits parent at its contained ranges in order and fills the gaps with pieces named after the
   * parent. For parent f 0x100-0x200 with g 0x120-0x140 and h 0x140-0x180: g adds f 0x100-0x120
   * and then g; h starts where g ended, so only h is added; the tail adds f 0x180-0x200, giving f,
   * g, h, f.
   */
  private static List<NamedRange> interleave(NamedRange parent, List<NamedRange> contained) {
    List<NamedRange> replaced = Lists.newArrayList();

    Long start = parent.start;
    Long end = parent.end;

    for (final NamedRange containedSymbol : sortedByAddress(contained)) {
      end = containedSymbol.end;

      // Compared with equals because start and end are boxed Long values, and == would compare
      // object identity.
      if (!containedSymbol.start.equals(start)) {
        replaced.add(new NamedRange(parent.entry, parent.name, start, containedSymbol.start));
      }

      replaced.add(containedSymbol);

      start = containedSymbol.end;
    }

    // Here end is the last contained range's end, so only a gap after it is filled; with no
    // contained ranges end still equals parent.end and nothing is added.
    if (!end.equals(parent.end)) {
      replaced.add(new NamedRange(parent.entry, parent.name, end, parent.end));
    }

    return replaced;
  }

  /**
   * Collects the children that parent.contains accepts. With no children at all the parent itself
   * is returned, and interleave passes it through unchanged, since it leaves no gap before or
   * after.
   */
  private static List<NamedRange> findWithin(NamedRange parent, Collection<NamedRange> children) {
    List<NamedRange> within = Lists.newArrayList();

    if (children.isEmpty()) {
      within.add(parent);
    }
    for (final NamedRange child : children) {
      if (parent.contains(child)) {
        within.add(child);
      }
    }
    return within;
  }

  /**
   * Sorts a copy, so sets can be passed in and the caller's collection keeps its order.
   */
  private static List<NamedRange> sortedByAddress(Collection<NamedRange> in) {
    List<NamedRange> sorted = Lists.newArrayList(in);
    Collections.sort(sorted);
    return sorted;
  }

  /**
   * Fills nameIndex from every entry below the root before resolving any names, so a specification
   * or abstract origin that points to a later entry in the unit is still found. Entries with no
   * name or no ranges get no key in the map.
   */
  private static Map<Long, List<NamedRange>> indexCompilationUnit(CompilationUnit compilationUnit, RangesResolver rangesResolver,
      ByteOrder byteOrder, Map<Long, DebugInfoEntry> nameIndex) {

    List<DebugInfoEntry> processedEntries = indexByReferenceAddress(compilationUnitEntry(compilationUnit).children, nameIndex);
    Map<Long, List<NamedRange>> resolvedSymbols = Maps.newHashMap();

    for (final DebugInfoEntry entry : processedEntries) {
      List<NamedRange> forDebugEntry = indexDebugInfoEntry(entry, nameIndex, rangesResolver, byteOrder, compilationUnit.address);
      if (!forDebugEntry.isEmpty()) {
        resolvedSymbols.put(entry.referenceAddr, forDebugEntry);
      }
    }

    return resolvedSymbols;
  }

  /**
   * An entry needs a resolvable name to get any ranges; when it has both low/high pc and
   * DW_AT_ranges, both are kept, with the pc range first.
   */
  private static List<NamedRange> indexDebugInfoEntry(DebugInfoEntry entry, Map<Long, DebugInfoEntry> nameIndex, RangesResolver rangesResolver,
      ByteOrder byteOrder, long compilationUnitAddress) {

    List<NamedRange> namedRanges = Lists.newLinkedList();

    Optional<String> symbolNameForEntry = symbolNameFromEntrySequence(compilationUnitAddress, entry, nameIndex, byteOrder);

    if (!symbolNameForEntry.isPresent()) {
      return namedRanges;
    }

    if (hasHighLowPcs(entry)) {
      namedRanges.add(resolveHighLowPcs(entry, symbolNameForEntry.get(), byteOrder));
    }

    if (hasRanges(entry)) {
      namedRanges.addAll(resolveRanges(entry, symbolNameForEntry.get(), rangesResolver, byteOrder));
    }

    return namedRanges;
  }

  /**
   * Called only after hasHighLowPcs has confirmed that both attributes are present.
   */
  private static NamedRange resolveHighLowPcs(final DebugInfoEntry entry, String name, ByteOrder byteOrder) {
    // Resolve high/low pc addresses
    long lowPc = entry.getAttributeValue(LOW_PC).referenceBytesAsLong(byteOrder);
    long highPc = resolveHighPcValue(entry.getAttributeValue(HIGH_PC), lowPc, byteOrder);

    return new NamedRange(entry, name, lowPc, highPc);
  }

  /**
   * Every range in the entry's list gets the entry's name and entry.
   */
  private static List<NamedRange> resolveRanges(final DebugInfoEntry entry, String name, RangesResolver rangesResolver, ByteOrder byteOrder) {
    long rangesOffset = entry.getAttributeValue(RANGES).referenceBytesAsLong(byteOrder);
    List<DebugRangeEntry> ranges = rangesResolver.resolveRangeEntries(rangesOffset);

    return Lists.newArrayList(Collections2.transform(ranges, new Function<DebugRangeEntry, NamedRange>() {
      @Override
      public NamedRange apply(DebugRangeEntry input) {
        return new NamedRange(entry, name, input.beginAddress, input.endAddress);
      }
    }));
  }

  /**
   * Any form other than the constant forms listed holds the end address directly as a Long. For
   * constant forms, low pc 0x1000 with a DATA4 high pc of 0x20 gives 0x1020.
   */
  private static long resolveHighPcValue(AttributeValue highPc, long lowPc, ByteOrder byteOrder) {
    switch (highPc.form) {
      case DATA1:
      case DATA2:
      case DATA4:
      case DATA8:
      case UDATA:
      case SDATA:
        // Constant forms hold an offset from the low pc
        return highPc.referenceBytesAsLong(byteOrder) + lowPc;
      default:
    }

    return (Long) highPc.value;
  }

  /**
   * Follows DW_AT_specification first, otherwise DW_AT_abstract_origin, repeatedly until an entry
   * has neither, and takes that entry's name.
   */
  private static Optional<String> symbolNameFromEntrySequence(long compilationUnitAddress, DebugInfoEntry entry,
      Map<Long, DebugInfoEntry> nameIndex, ByteOrder byteOrder) {

    // A lookup in nameIndex returns null for an entry that was never indexed, and this ends the
    // chain with no name.
    if (entry == null || entry.attributeValues == null) {
      return Optional.absent();
    }

    if (hasSpecification(entry)) {
      return symbolNameFromEntryAndAttribute(compilationUnitAddress, entry, nameIndex, SPECIFICATION, byteOrder);
    }

    if (hasAbstractOrigin(entry)) {
      return symbolNameFromEntryAndAttribute(compilationUnitAddress, entry, nameIndex, ABSTRACT_ORIGIN, byteOrder);
    }

    return symbolNameFromEntry(entry);
  }

  private static Optional<String> symbolNameFromEntryAndAttribute(long compilationUnitAddress, DebugInfoEntry entry,
      Map<Long, DebugInfoEntry> nameIndex, DWAttribute attribute, ByteOrder byteOrder) {

    AttributeValue attributeValue = entry.attributeValues.get(attribute.toString());

    // Reference forms other than REF_ADDR are offsets from the unit's start, so the unit address
    // is added: REF4 0x2a in a unit at 0x1000 looks up 0x102a.
    long ref = attributeValue.referenceBytesAsLong(byteOrder);
    ref += attributeValue.form == DWForm.REF_ADDR ? 0 : compilationUnitAddress;

    DebugInfoEntry link = nameIndex.get(ref);

    return symbolNameFromEntrySequence(compilationUnitAddress, link, nameIndex, byteOrder);
  }

  /**
   * Prefers the linkage name over the plain name, and String.valueOf converts the value whatever
   * its type.
   */
  private static Optional<String> symbolNameFromEntry(DebugInfoEntry entry) {
    Optional<AttributeValue> linkageName = Optional.fromNullable(entry.attributeValues.get(LINKAGE_NAME.toString()));
    Optional<AttributeValue> name = Optional.fromNullable(entry.attributeValues.get(NAME.toString()));

    Optional<AttributeValue> resolvedName = linkageName.isPresent() ? linkageName : name;

    return resolvedName.transform(new Function<AttributeValue, String>() {
      @Override
      public String apply(AttributeValue attributeValue) {
        return String.valueOf(attributeValue.value);
      }
    });
  }

  /**
   * Pre-order walk that lists each entry before its descendants. Entries marked DW_AT_inline or
   * DW_AT_declaration are stored in nameIndex by reference address as copies with the same
   * attributes and an empty child list, and a later entry with the same address replaces an
   * earlier one.
   */
  private static List<DebugInfoEntry> indexByReferenceAddress(List<DebugInfoEntry> entries, Map<Long, DebugInfoEntry> nameIndex) {
    List<DebugInfoEntry> processedEntries = Lists.newLinkedList();

    for (final DebugInfoEntry entry : entries) {
      if (isInlineTarget(entry) || isSpecificationTarget(entry)) {
        nameIndex.put(entry.referenceAddr, new DebugInfoEntry(entry.cuAddress, entry.referenceAddr, entry.abbreviationCode, entry.tag, entry.attributeValues));
      }

      processedEntries.add(entry);
      // hierarchical
      processedEntries.addAll(indexByReferenceAddress(entry.children, nameIndex));
    }

    return processedEntries;
  }

  private static boolean isInlineTarget(DebugInfoEntry entry) {
    return entry.attributeValues.containsKey(INLINE.toString());
  }

  private static boolean isSpecificationTarget(DebugInfoEntry entry) {
    return entry.attributeValues.containsKey(DECLARATION.toString());
  }

  private static boolean hasSpecification(DebugInfoEntry entry) {
    return entry.attributeValues.containsKey(SPECIFICATION.toString());
  }

  private static boolean hasAbstractOrigin(DebugInfoEntry entry) {
    return entry.attributeValues.containsKey(ABSTRACT_ORIGIN.toString());
  }

  /**
   * Both attributes are needed; an entry with only a low pc gets no pc range.
   */
  private static boolean hasHighLowPcs(DebugInfoEntry entry) {
    return entry.attributeValues.containsKey(HIGH_PC.toString()) && entry.attributeValues.containsKey(LOW_PC.toString());
  }

  private static boolean hasRanges(DebugInfoEntry entry) {
    return entry.attributeValues.containsKey(RANGES.toString());
  }

  /**
   * The first entry is taken as the unit's root; an empty entry list makes get(0) throw
   * IndexOutOfBoundsException.
   */
  private static DebugInfoEntry compilationUnitEntry(CompilationUnit compilationUnit) {
    return compilationUnit.debugInfoEntries.get(0);
  }

}
