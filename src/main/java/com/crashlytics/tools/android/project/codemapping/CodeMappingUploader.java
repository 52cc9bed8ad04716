/*
 * Sends one code mapping file to the code mappings endpoint through a WebApi, which supplies the
 * base URL and does the transfer; the file goes under "code_mapping[file]" as gzip content, with
 * the metadata map as extra parameters.
 */
package com.crashlytics.tools.android.project.codemapping;

import com.crashlytics.api.WebApi;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Map;

/**
 * Uploads code mapping files to Crashlytics.
 */
public class CodeMappingUploader {

    private static final String CODE_MAPPING_URL_FORMAT
            = "%s/api/v3/platforms/android/code_mappings";
    private static final String PARAM_CM_FILE = "code_mapping[file]";

    private WebApi _webApi;

    public CodeMappingUploader(WebApi webApi) {
        _webApi = webApi;
    }

    public boolean uploadCodeMappingFile(File codeMappingFile, Map<String, String> codeMappingMetadata,
                                         String apiKey)
            throws IOException {
        URL url = new URL(String.format(CODE_MAPPING_URL_FORMAT, _webApi.getCodeMappingApiUrl()));
        String contentType = "application/x-gzip";
        // The result is whatever sendFile reports; callers count false as a failed upload.
        return _webApi.sendFile(url, codeMappingFile, contentType, PARAM_CM_FILE, codeMappingMetadata, apiKey);
    }
}
