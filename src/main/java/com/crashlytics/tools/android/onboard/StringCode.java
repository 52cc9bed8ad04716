package com.crashlytics.tools.android.onboard;

import com.crashlytics.tools.android.DeveloperTools;

/**
 * Core implementation for modifying String-based files.  This stores the contents of
 * a file, and applies changes to it, based on character position.
 */
public class StringCode implements Code {
    private String _inputString;
    private StringBuilder _codeBuffer;

    /**  This character offset is updated any time code is inserted/deleted into the buffer.
     *  Used to quickly apply code changes.
     */
    private int _currentOffset;

    /**  This offset is increased any time code is inserted/deleted into the buffer.
     *  It is used to add safety against make changes in the wrong order.
     *  Methods will not make changes before this offset.
     */
    private int _minimumChangeAllowedAt;

    public StringCode(final String inputString) {
        _inputString = inputString;
        _codeBuffer = null;
        _minimumChangeAllowedAt = 0;
        _currentOffset = 0;
    }

    public String getCode() {
        return _inputString;
    }

    /**
     * Start is measured in original-content coordinates. Calls must be made between start() and
     * complete(), with non-decreasing starts.
     */
    public void delete(int start, int numCharsDeleting) {
        DeveloperTools.logD("deleting from "+start+" to "+(numCharsDeleting+start));
        if (start < _minimumChangeAllowedAt) {
            throw new RuntimeException("StringCode can only be manipulated in increasing order.");
        }
        // The offset maps original positions to buffer positions. Example: after inserting 3 chars
        // at 5, original position 10 is at 13 in the buffer.
        _codeBuffer.delete(start+_currentOffset, start+numCharsDeleting+_currentOffset);

        // Raising the minimum to start rejects any later edit before this one, because earlier
        // edits would invalidate the offset.
        _minimumChangeAllowedAt = start;
        _currentOffset -= numCharsDeleting;
    }

    public void insert(int start, String text) {
        DeveloperTools.logD("inserting at "+start+" the text:"+text);
        if (start < _minimumChangeAllowedAt) {
            throw new RuntimeException("StringCode can only be manipulated in increasing order.");
        }
        _codeBuffer.insert(start+_currentOffset, text);

        final int numCharsAdded = text.length();

        _minimumChangeAllowedAt = start;
        _currentOffset += numCharsAdded;
    }

    /**
     * Starts code manipulation
     */
    public void start() {
        _codeBuffer = new StringBuilder(_inputString);
        _minimumChangeAllowedAt = 0;
        _currentOffset = 0;
    }

    /**
     * Completes code manipulation
     */
    public void complete() {
        // The edits become the new base for getCode; a later start() resets offsets against it.
        _inputString = _codeBuffer.toString();
    }

    /**
     * This throws NullPointerException if start() has not been called.
     */
    public String toString() {
        return _codeBuffer.toString();
    }
    
}
