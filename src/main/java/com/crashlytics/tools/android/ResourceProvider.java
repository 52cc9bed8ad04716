package com.crashlytics.tools.android;

import java.io.IOException;
import java.io.InputStream;

/**
 * Implementations decide where paths resolve, e.g. to the classpath or the file system.
 */
public interface ResourceProvider {
    /**
     * Retrieves the stream for the indicated resource.
     * @param resourcePath The path to the resource of interest.
     * @return An InputStream over the indicated resource.
     */
    InputStream getResourceStream(String resourcePath) throws IOException;
}
