/*
 * Holds one titled set of edits to a source document together with the Code it targets and an
 * overall priority. Block changes are copied and sorted by start position, with an insertion
 * placed before a deletion at the same offset, and applyChange replays them in that order between
 * the target's start and complete calls. The same replay drives getPrettyTitle, which sends the
 * edits to a counting visitor instead of real code. Equality of whole changes, used by isSame and
 * isSameAs, compares titles, the sorted edits by value and the targets' current text.
 */
package com.crashlytics.tools.android.onboard;

import com.crashlytics.tools.utils.StringUtils;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * An ordered listing of changes to make to a piece of source code.
 *
 */
public class CodeChange implements HasChange {

    private final List<BlockChange> _changes;
    private final String _changeTitle;
    private final Code _targetCode;
    private final ChangePriority _priority;

    /**
     * Base for a single edit spanning _start to _end; its own applyChange does nothing, so only
     * subclasses that override it alter a Code.
     */
    public abstract static class BlockChange implements Comparable<BlockChange>, HasChange{

        protected final ChangePriority _priority;
        protected final int _start;
        protected final int _end;

        public BlockChange(int start, int end, ChangePriority priority) {
            _start = start;
            _end = end;
            _priority = priority;
        }

        public int getStart() {
            return _start;
        }

        public int getEnd() {
            return _end;
        }

        @Override
        public ChangePriority getPriority() {
            return _priority;
        }

        /**
         * Orders by start offset, then puts insertions ahead of deletions at the same offset; for
         * example, an update that deletes text at 40 and inserts new text at 40 sorts the
         * insertion first. Two changes at one offset where neither is a deletion compare as 0, and
         * since Collections.sort is stable they keep the order they were given in.
         */
        public int compareTo(BlockChange o) {
            // Sort first by offset.
            int compare = this._start - o.getStart();
            // Now by inserts before deletes.
            if (compare == 0) {
                if (this instanceof Deletion) {
                    compare = 1;
                } else if (o instanceof Deletion) {
                    compare = -1;
                }
            }

            return compare;
        }

        public void applyChange(Code code) throws Code.CodeModificationException {}

        @Override
        public String toString() {
            return "Change from position " + _start + " to " + _end + ":";
        }
    }

    /**
     * Represents a change in which a contiguous block of code in a particular position should be deleted.
     */
    public static class Deletion extends BlockChange {
        public Deletion(int startOffset, int endOffset, ChangePriority priority) {
            super(startOffset, endOffset, priority);
        }

        @Override
        public void applyChange(Code code) throws Code.CodeModificationException {
            // The Code interface takes a length, so a deletion from 10 to 15 removes 5 characters.
            code.delete(_start, _end - _start);
        }

        @Override
        public String toString() {
            return "Delete from position " + _start + " to " + _end + ":";
        }

        @Override
        public boolean equals(Object o) {
            // Value equality on start, end and priority lets isSameAs compare change lists element
            // by element.
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            Deletion deletion = (Deletion) o;

            if (_end != deletion._end) {
                return false;
            }
            if (_start != deletion._start) {
                return false;
            }
            if (_priority != deletion._priority) {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode() {
            int result = _priority.hashCode();
            result = 31 * result + _start;
            result = 31 * result + _end;
            return result;
        }
    }

    /**
     * Represents a change in which a contiguous block of input code should be inserted at a specific position that
     * corresponds to the model of the first (changed) code version
     * Example: Original code "ab" -> Inserting "c" at position 1 -> Result "acb"
     */
    public static class Insertion extends BlockChange {
        protected final String _content;

        public Insertion(int offset, String content) {
            this(offset, content, ChangePriority.NEW);
        }

        /**
         * Start and end are both the offset, so an insertion covers no existing text and sorts by
         * that offset alone.
         */
        public Insertion(int offset, String content, ChangePriority priority) {
            super(offset, offset, priority);
            _content = content;
        }

        @Override
        public void applyChange(Code code) throws Code.CodeModificationException {
            code.insert(_start, _content);
        }

        @Override
        public String toString() {
            return "Insert at position " + _start + ":\n" + _content;
        }

        /**
         * Also compares the inserted text, so two insertions at one offset with different content
         * are different changes.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Insertion insertion = (Insertion) o;

            if (_end != insertion._end) return false;
            if (_start != insertion._start) return false;
            if (!_content.equals(insertion._content)) return false;
            if (_priority != insertion._priority) return false;

            return true;
        }

        @Override
        public int hashCode() {
            int result = _priority.hashCode();
            result = 31 * result + _start;
            result = 31 * result + _end;
            result = 31 * result + _content.hashCode();
            return result;
        }
    }

    /**
     * Creates an empty record change.
     *
     * @param changeTitle name of the change.
     *
     * @return a CodeChange with no changes.
     */
    public static CodeChange createEmptyChange(String changeTitle) {
        // The target is a stub with empty text and there are no edits, so isEmpty is true and
        // toString reports that no changes were detected.
        return new CodeChange(changeTitle, new StubCode(""), new LinkedList<CodeChange.BlockChange>());
    }

    /**
     * Initializes a code change whose priority is the highest priority among its changes
     * @param changeTitle - title of the code change
     */
    public CodeChange(String changeTitle, Code targetCode, Collection<BlockChange> changes) {
        this(changeTitle, targetCode, changes, ChangePriority.getMax(changes));
    }

    /**
     * Initializes a code change
     * @param changeTitle - title of the code change
     */
    public CodeChange(String changeTitle, Code targetCode, Collection<BlockChange> changes, ChangePriority priority) {
        if (null == changeTitle) {
            throw new IllegalArgumentException("Change title must not be null.");
        }

        if(null == targetCode) {
            throw new IllegalArgumentException("Target Code must not be null.");
        }

        if (null == changes) {
            throw new IllegalArgumentException("Changes must not be null.");
        }

        _priority = priority;
        _changeTitle = changeTitle;
        _targetCode = targetCode;

        // The edits are copied into a new list before sorting, so the caller's collection is not
        // reordered and later changes to it do not reach this object.
        _changes = new LinkedList<BlockChange>(changes);
        Collections.sort(_changes);
    }

    public Code getTarget() {
        return _targetCode;
    }

    /**
     * Two null lists match, while one null or differing sizes do not; otherwise the lists match
     * only if every pair at the same index passes isSameAs, order included.
     */
    public static boolean isSame(List<CodeChange> onboardChanges1, List<CodeChange> onboardChanges2) {
        if (onboardChanges1 == null && onboardChanges2 == null) {
            return true;
        }

        if (onboardChanges1 == null || onboardChanges2 == null || onboardChanges1.size() != onboardChanges2.size()) {
            return false;
        }

        Iterator<CodeChange> onboardChanges1Itr = onboardChanges1.iterator();
        Iterator<CodeChange> onboardChanges2Itr = onboardChanges2.iterator();

        boolean isSame = true;
        while (onboardChanges1Itr.hasNext() && onboardChanges2Itr.hasNext()) {
            CodeChange change1 = onboardChanges1Itr.next();
            CodeChange change2 = onboardChanges2Itr.next();
            if (!change1.isSameAs(change2)) {
                isSame = false;
            }
        }

        return isSame;
    }

    @Override
    public ChangePriority getPriority() {
        return _priority;
    }

    /**
     * Compares to a CodeChange. If the title, changes, and target code are the same,
     * the changes are represented as the same change and no update is neccesary.
     */
    public boolean isSameAs(final CodeChange that) {

        // Reading either target's text can fail with IOException, which counts as not the same;
        // the edit lists are compared with List.equals, pair by pair in sorted order.
        try {
            return  this._changeTitle.equals(that._changeTitle) && // this title can be empty string equal to empty string
                this._changes.equals(that._changes) &&
                this._targetCode.getCode().equals(that._targetCode.getCode());
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Brackets the edits with start and complete; complete runs in the finally block even when an
     * edit throws, and the edit's exception is rethrown after it unless complete throws too, in
     * which case that exception replaces it.
     */
    public void applyChange(Code outputDoc) throws Code.CodeModificationException {
        try {
            outputDoc.start();
            for (BlockChange change : _changes) {
                change.applyChange(outputDoc);
            }
        } catch (Code.CodeModificationException exception) {
            throw exception;
        } finally {
            outputDoc.complete();
        }
    }

    /**
     * Replays onto the Code this change was built for.
     */
    public void applyChange() throws Code.CodeModificationException {
        applyChange(_targetCode);
    }

    public String getTitle() {
        return _changeTitle;
    }

    public String getPrettyTitle() {
        // AtomicInteger and AtomicBoolean serve as mutable holders because the anonymous visitor
        // below can only capture effectively final locals.
        final AtomicInteger numChanges = new AtomicInteger(0);
        final AtomicBoolean hasDeletion = new AtomicBoolean(false);
        final Code changeVisitor = new StubCode("") {
            @Override
            public void delete(int start, int numChars) throws Code.CodeModificationException {
                hasDeletion.set(true);
            }

            @Override
            public void insert(int start, String text) throws Code.CodeModificationException {
                // Whitespace-only inserts such as indentation or line breaks are not counted as
                // additions.
                if (!StringUtils.isWhitespace(text)) {
                    numChanges.incrementAndGet();
                }
            }

            // Overridden with an empty body, so finishing the dry run does nothing.
            @Override
            public void complete() throws Code.CodeModificationException {

            }
        };

        try {
            applyChange(changeVisitor);

            final String changeOrAddition = hasDeletion.get() ? "change" : "addition" ;

            // Worked cases: no deletion and no counted inserts gives "Title (no additions)"; a
            // deletion with zero or one counted insert gives "Title (1 change)"; three counted
            // inserts without a deletion give "Title (3 additions)".
            if (numChanges.get() == 0 && !hasDeletion.get()) {
                return String.format("%s (no %ss)", _changeTitle, changeOrAddition);
            } else if (numChanges.get() == 1 || ( hasDeletion.get() && numChanges.get() == 0 )) {
                return String.format("%s (1 %s)", _changeTitle, changeOrAddition);
            } else {
                return String.format("%s (%s %ss)", _changeTitle, numChanges.get(), changeOrAddition);
            }
        } catch (Code.CodeModificationException e) {
            return String.format("%s", _changeTitle);
        }
    }

    public boolean isEmpty() {
        return _changes.size() == 0;
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        // A non-empty listing prints the priority and title, then each edit in sorted order
        // between dashed separator lines.
        if (_changes.size() == 0) {
            builder.append("Did not detect any changes required to ");
            builder.append(_changeTitle);
        } else {
            builder.append("Change Type: " + _priority + " | ");
            builder.append("Updating ");
            builder.append(_changeTitle);
            builder.append(" with the following changes:\n");
            for (BlockChange change : _changes) {
                builder.append("---------------------------------------------\n");
                builder.append(change);
                builder.append("\n");
            }
            builder.append("---------------------------------------------\n");
        }
        return builder.toString();
    }

    /**
     * Returns the internal sorted list itself rather than a copy, so callers that modify it change
     * this CodeChange.
     */
    public List<BlockChange> getChanges() {
        return _changes;
    }
}
