package com.crashlytics.tools.android.project.codemapping.csym;

import java.io.File;
import java.io.IOException;

/**
 * A strategy interface for generating stable, unique IDs to associate with symbol files.
 *
 * If a process must manage several implementations of strategies, the process creating instances of
 * {@code CSymIdStrategy} must be aware of which instances to instantiate and use during runtime.
 */
public interface CSymIdStrategy {

    /**
     * Produces an idempotent UUID, represented as a hexadecimal string, that can be matched during
     * server-side processing of crashes by Crashlytics. It is imperative that this ID can be
     * reproduced for every crash. For example, Android developers can utilize the binary's SHA-1
     * hash value as the content for the UUID used during crash symbolication.
     *
     * @param objFile object file with symbols
     * @return idempotent ID
     * @throws CSymException an unexpected error occurred during processing
     * @throws IOException an unexpected I/O exception occurred
     */
    String createCSymIdForFile(File objFile) throws CSymException, IOException;
}
