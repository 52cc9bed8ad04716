package com.crashlytics.tools.android.project.codemapping.csym;

import java.io.File;
import java.io.IOException;

/**
 * A writer interface to persist cSYM objects to disk.
 */
public interface CSymFileWriter {

    /**
     * Persists a cSYM in the defined format.
     *
     * @param cSym cSYM object to persist
     * @param destination file destination
     * @throws IOException an unexpected I/O exception occurred
     */
    void writeCSymFile(CSym cSym, File destination) throws IOException;
}
