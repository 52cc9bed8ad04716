/*
 * Code implementation that returns a fixed string and ignores every start, insert, delete and
 * complete call, so its contents never change.
 */
package com.crashlytics.tools.android.onboard;

import java.io.IOException;

public class StubCode implements Code {

    private String _code;

    public StubCode(String code) {
        _code = code;
    }

    @Override
    public void start() throws CodeModificationException {
        // no-op
    }

    @Override
    public String getCode() throws IOException {
        return _code;
    }

    /**
     * Edits are discarded, so getCode returns the constructor string after any sequence of
     * changes.
     */
    @Override
    public void delete(int start, int numChars) throws CodeModificationException {
        // no-op
    }

    @Override
    public void insert(int start, String text) throws CodeModificationException {
        // no-op
    }

    @Override
    public void complete() throws CodeModificationException {
        // no-op
    }

}
