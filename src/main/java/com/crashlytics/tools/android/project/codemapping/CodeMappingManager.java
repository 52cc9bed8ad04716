package com.crashlytics.tools.android.project.codemapping;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

/**
 * Manages code mapping caching and uploading.
 */
public interface CodeMappingManager {

    /**
     * Takes code mappings files of a specific build type, creates metadata for them, and
     * caches them for uploading.
     *
     * @param codeMappingFiles a list of the code mapping files without metadata headers
     * @throws CodeMappingException problem with code mapping content
     * @throws IOException problem with reading or writing
     */
    void cacheCodeMappings(Collection<File> codeMappingFiles) throws CodeMappingException, IOException;

    /**
     * Attempts to upload the set of cached code mappings, fails if upload is unsuccessful.
     *
     * @param apiKey project API key
     * @param failOnProblem whether to fail on upload problems
     * @throws CodeMappingException problem with uploading the code mapping files or metadata
     * @throws IOException problem with uploading or reading
     */
    void uploadCachedCodeMappings(String apiKey, boolean failOnProblem)
            throws CodeMappingException, IOException;
}
