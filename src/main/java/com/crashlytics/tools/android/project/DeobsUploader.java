package com.crashlytics.tools.android.project;

import com.crashlytics.api.WebApi;
import com.crashlytics.tools.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class DeobsUploader {

    private static final String REQUEST_DEOBS_FORMAT = "%s/api/v3/platforms/android/code_mappings";

    private final WebApi _webApi;

    public DeobsUploader(WebApi webApi) {
        _webApi = webApi;
    }

    /**
     * Attempt to upload all deobfuscation files known to the deobs manager.
     * Successfully uploaded deobs files are moved to the storage directory
     * (or deleted) as they are sent.
     *
     * @param deobsManager deobs manager managing the deobs files to be uploaded
     * @param apiKey to associate the deobs file to on the server
     *
     * @return true if every file uploaded successfully (or none were found).
     * @throws IOException when the deobs file cannot be read.
     */
    public boolean uploadDeobfuscationFiles(DeobfuscationManager deobsManager, String apiKey) throws IOException {
        // The list is fetched once here for the expected count; the loop below fetches it again,
        // so the comparison assumes both calls return the same number of files.
        final List<File> deobsFiles = deobsManager.getDeobfuscationFiles();
        int sentFiles = 0;

        final File deobsStoreDir = deobsManager.getDeobfuscationStorageDirectory();

        // With no storage directory nothing is sent, so the result is true only when the list is
        // empty.
        if (deobsStoreDir != null) {
            for (File deobsFile : deobsManager.getDeobfuscationFiles()) {
                sentFiles += uploadDeobsFile(deobsFile, apiKey, deobsStoreDir) ? 1 : 0;
            }
        }
        // An empty list yields true, matching "none were found".
        return sentFiles == deobsFiles.size();
    }

    /**
     * @param deobsFile        to upload
     * @param apiKey           to associate the deobs file to on the server
     * @param deobsStoreDir    to move deobs file to on successful upload
     *
     * @return True if upload was a success, false otherwise
     * @throws IOException when the deobs file cannot be read.
     */
    private boolean uploadDeobsFile(File deobsFile, String apiKey, File deobsStoreDir) throws IOException {
        // The build id is the file name before ".zip", e.g. "abc123.zip" gives "abc123", and it
        // locates the sibling "abc123.meta" metadata file.
        final String buildId = buildIdFromFilename(deobsFile);
        final File deobsData = new File(deobsFile.getParent(), buildId + ".meta");
        final DeobsMetadata deobsMetadata = new DeobsMetadata();

        deobsMetadata.load(deobsData);
        final Map<String, String> metadataFields = deobsMetadata.toMap();

        // The server expects the identifier without dashes and in lower case.
        final String identifier = metadataFields.get("code_mapping[executables][][identifier]");
        // Example: "AB-12-CD" is sent as "ab12cd". A metadata file without this field makes
        // identifier null and this line throws.
        metadataFields.put("code_mapping[executables][][identifier]", identifier.replace("-", "").toLowerCase());

        // Note: this is where we choose the HTTP endpoint to send the DEOBS data to.
        final URL endpoint = new URL(String.format(REQUEST_DEOBS_FORMAT, _webApi.getCodeMappingApiUrl()));

        final boolean sent = _webApi.sendFile(
                endpoint,
                deobsFile,                      // The file being sent.
                "application/zip",              // The MIME type of the file.
                "code_mapping[file]",           // The name of the form's 'file' field.
                metadataFields,                 // The other form fields.
                apiKey);                        // The API Key of an app to associate the file with.

        // Files are moved only after a successful send, so a failed upload leaves them in place to
        // be retried on the next call.
        if (sent) {
            // If we failed to store the files, delete them instead.
            FileUtils.verifyDirectory(deobsStoreDir);

            // The metadata file is moved before the zip; each falls back to deletion
            // independently, so one failing does not stop the other.
            if (!deobsData.renameTo(new File(deobsStoreDir, deobsData.getName()))) {
                deobsData.delete(); // if cannot move, try to delete instead.
            }
            if (!deobsFile.renameTo(new File(deobsStoreDir, deobsFile.getName()))) {
                deobsFile.delete(); // cannot move file, delete it.
            }
        }
        return sent;
    }

    private String buildIdFromFilename(File f) {
        String name = f.getName();
        // Uses the last ".zip" occurrence; a name without ".zip" gives -1 and substring throws.
        int extensionIndex = name.lastIndexOf(".zip");

        return name.substring(0, extensionIndex);
    }
}
