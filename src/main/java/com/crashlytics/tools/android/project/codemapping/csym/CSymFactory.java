package com.crashlytics.tools.android.project.codemapping.csym;

import java.io.File;
import java.io.IOException;

/**
 * A factory interface for constructing cSYM objects from object files.
 */
public interface CSymFactory {

    /**
     * Constructs a cSYM from an object file.
     *
     * @param objFile object file with symbols
     * @return cSYM
     * @throws CSymException an unexpected error occurred during processing
     * @throws IOException an unexpected I/O exception occurred
     */
    CSym createCSymFromFile(File objFile) throws CSymException, IOException;
}
