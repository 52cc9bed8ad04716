/*
 * Supplies one layout resource as a File, as a Code object, and as a readable stream.
 * ResourceOnboarder asks for the stream more than once and closes each stream it gets.
 */
package com.crashlytics.tools.android.project;

import com.crashlytics.tools.android.onboard.Code;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public interface ResourceProvider {
    InputStream getResourceStream() throws IOException;

    File getResourceFile() throws IOException;

    Code getResourceCode() throws IOException;
}
