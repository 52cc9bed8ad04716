/*
 * Runs a two-phase cSYM pipeline that shares state through the cache directory. cacheCodeMappings
 * checks each file's first-line header, gzips the file into the cache as "<name>.cSYM.gz", and
 * writes a sibling ".meta" JSON built from manifest values plus the header's UUID and
 * architecture. uploadCachedCodeMappings later lists the cached ".cSYM.gz" files, reloads each
 * one's ".meta", uploads the pair, and moves each successful pair into the archive directory.
 * Failed pairs stay in the cache, so a later upload call tries them again. Both phases derive the
 * ".meta" name the same way, so the names must stay in step.
 */
package com.crashlytics.tools.android.project.codemapping.csym;

import com.crashlytics.reloc.com.google.common.base.Optional;
import com.crashlytics.reloc.org.apache.commons.io.FilenameUtils;
import com.crashlytics.reloc.org.apache.commons.io.IOCase;
import com.crashlytics.reloc.org.apache.commons.io.IOUtils;
import com.crashlytics.reloc.org.apache.commons.io.filefilter.FileFilterUtils;
import com.crashlytics.reloc.org.apache.commons.io.filefilter.IOFileFilter;
import com.crashlytics.reloc.org.apache.commons.io.filefilter.TrueFileFilter;
import com.crashlytics.tools.android.DeveloperTools;
import com.crashlytics.tools.android.exception.PluginException;
import com.crashlytics.tools.android.project.ManifestData;
import com.crashlytics.tools.android.project.codemapping.CodeMappingException;
import com.crashlytics.tools.android.project.codemapping.CodeMappingManager;
import com.crashlytics.tools.android.project.codemapping.CodeMappingMetadata;
import com.crashlytics.tools.android.project.codemapping.CodeMappingUploader;
import com.crashlytics.tools.utils.FileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

/**
 * Manages all cSYM file operations during cSYM extraction and upload.
 */
public class CSymFileManager implements CodeMappingManager {

    private static final String CRASHLYTICS_FAILED_CSYM_UPLOAD_REASON =
            "had a problem uploading all cSYM files. Please check network connectivity and "
            + "try again.";
    /**
     * Expands to "Crashlytics halted compilation because it had a problem uploading ...", reusing
     * the reason text that is also logged as a warning.
     */
    private static final String CRASHLYTICS_HALTED_COMPILATION = "Crashlytics halted compilation "
            + "because it " + CRASHLYTICS_FAILED_CSYM_UPLOAD_REASON;
    private static final String CSYM_TYPE = "csym";

    private static final String METADATA_FILE_SUFFIX = ".meta";
    private static final String GZIPPED_CSYM_FILE_SUFFIX = ".cSYM.gz";
    /**
     * Case-insensitive, so "a.cSYM.gz" and "a.csym.gz" both count as cached uploads; ".meta" files
     * never match.
     */
    private static final IOFileFilter CSYM_FILE_FILTER =
            FileFilterUtils.suffixFileFilter(GZIPPED_CSYM_FILE_SUFFIX, IOCase.INSENSITIVE);

    private final ManifestData _manifestData;

    private final CodeMappingUploader _uploader;

    /**
     * Holds gzipped cSYM and ".meta" pairs that are still waiting for upload.
     */
    private final File _cacheDir;

    /**
     * Receives each pair after its upload succeeds, so those pairs are not found by the next scan
     * of the cache.
     */
    private final File _archiveDir;

    /**
     * Constructs an instance while specifying the manifest, uploader, and cache directory.
     *
     * @param cacheDir temporary cache output directory
     * @param archiveDir permanent archive directory
     * @param manifestData manifest
     * @param uploader code mapping uploader
     */
    public CSymFileManager(File cacheDir, File archiveDir, ManifestData manifestData,
                           CodeMappingUploader uploader) {
        _cacheDir = cacheDir;
        _manifestData = manifestData;
        _uploader = uploader;
        _archiveDir = archiveDir;
    }

    @Override
    public void cacheCodeMappings(Collection<File> codeMappingFiles)
            throws CodeMappingException, IOException {
        com.crashlytics.tools.utils.FileUtils.verifyDirectory(_cacheDir);

        DeveloperTools.logD(String.format("Crashlytics caching %d code mapping files for upload.",
                codeMappingFiles.size()));
        // An invalid header throws partway through the loop, and files cached before it stay in
        // the cache.
        for (File codeMappingFile : codeMappingFiles) {
            String cSymHeader = readCSymHeader(codeMappingFile);
            String[] headerTokens = cSymHeader.split("\t");
            // The header must split into exactly 8 tab-separated fields with "code_mapping" first;
            // fields 3 and 4 are passed on as the UUID and the architecture.
            if (headerTokens.length == 8 && headerTokens[0].equals("code_mapping")) {
                // For example, "libfoo.cSYM" loses ".cSYM" and becomes "libfoo.cSYM.gz".
                String filename = FilenameUtils.removeExtension(codeMappingFile.getName())
                        + GZIPPED_CSYM_FILE_SUFFIX;
                File gZippedCodeMapping = gZipFile(codeMappingFile, new File(_cacheDir, filename));
                // The name is taken from the gzipped file, as getMetadataFile does at upload, so
                // "libfoo.cSYM.gz" pairs with "libfoo.cSYM.meta".
                String mdFilename = getMetadataFileName(gZippedCodeMapping);
                saveMetadata(createMetaData(headerTokens[3], headerTokens[4]),
                        new File(_cacheDir, mdFilename));
            } else {
                throw new CodeMappingException("Invalid cSYM header for "
                        + codeMappingFile.getPath());
            }
        }
    }

    @Override
    public void uploadCachedCodeMappings(String apiKey, boolean failOnError) throws CodeMappingException, IOException {
        DeveloperTools.logD("Crashlytics attempting to upload cSYM files.");

        List<File> codeMappingFiles = getCachedCSymFiles();
        // A missing or empty cache returns here without error, even when failOnError is true.
        if (codeMappingFiles.isEmpty()) {
            DeveloperTools.logD("Crashlytics found no cSYM files.");
            return;
        }

        boolean uploadSuccess = false;
        Exception uploadException = null;
        // Any exception, including an IllegalArgumentException from parsing a bad ".meta", is
        // captured instead of thrown. It is then logged and only rethrown, wrapped, when
        // failOnError is set.
        try {
            uploadSuccess = uploadAndArchiveFiles(codeMappingFiles, apiKey);
        } catch (Exception e) {
            uploadException = e;
        }

        if (uploadSuccess) {
            DeveloperTools.logD("cSYM file(s) uploaded.");
        } else {
            DeveloperTools.logW("Crashlytics " + CRASHLYTICS_FAILED_CSYM_UPLOAD_REASON, uploadException);
            if (failOnError) {
                // The cause is null when every call returned normally but at least one upload
                // reported false.
                throw new PluginException(CRASHLYTICS_HALTED_COMPILATION, uploadException);
            }
        }
    }

    private boolean uploadAndArchiveFiles(List<File> codeMappingFiles, String apiKey)
            throws IOException
    {
        int sentFiles = 0;
        // One failed upload does not stop the loop, but an exception from loading metadata or
        // sending a file ends it early.
        for (File cmFile : codeMappingFiles) {
            File metadataFile = getMetadataFile(cmFile);
            CodeMappingMetadata md = loadMetadata(metadataFile);
            boolean uploadSuccessful = _uploader.uploadCodeMappingFile(cmFile, md.asParameterMap(), apiKey);
            if (uploadSuccessful) {
                // Only successful pairs leave the cache; failed ones remain there for a later
                // retry.
                archiveCodeMapping(cmFile, metadataFile);
                sentFiles += 1;
            }
        }

        // Returns true only when every listed file was sent; 3 of 4 sent gives false.
        return sentFiles == codeMappingFiles.size();
    }

    private void archiveCodeMapping(File codeMappingFile, File metadataFile)
            throws IOException {
        com.crashlytics.tools.utils.FileUtils.verifyDirectory(_archiveDir);
        // If the rename fails, the file is deleted instead, so an uploaded pair is not found and
        // sent again from the cache.
        boolean metadataMoved =
                metadataFile.renameTo(new File(_archiveDir, metadataFile.getName()));
        if (!metadataMoved) {
            metadataFile.delete();
        }
        boolean codeMappingMoved =
                codeMappingFile.renameTo(new File(_archiveDir, codeMappingFile.getName()));
        if (!codeMappingMoved) {
            codeMappingFile.delete();
        }
    }

    private CodeMappingMetadata createMetaData(String uuid, String architecture) {
        String projectIdentifier = _manifestData.getPackageName();
        String projectDisplayVersion = _manifestData.getVersionName();
        // Stays 0 when the manifest has no version code, the same default parseFromJSON uses.
        int projectBuildVersion = 0;
        Optional<Integer> manifestVersionCode = _manifestData.getVersionCode();
        if (!manifestVersionCode.isPresent()) {
            final String warning =
                    "Crashlytics did not find a version code and is interpreting it to be 0 "
                    + "by default";
            DeveloperTools.logD(warning);
        } else {
            projectBuildVersion = manifestVersionCode.get();
        }

        CodeMappingMetadata.Builder builder =
                new CodeMappingMetadata.Builder(projectIdentifier, projectBuildVersion,
                        projectDisplayVersion, CSYM_TYPE);
        // Exactly one executable, so the parameter map uses the unnumbered "[]" keys. No build
        // configuration is set, so that key is left out of the parameter map.
        builder.addExecutable(uuid, architecture);
        return builder.build();
    }

    private void saveMetadata(CodeMappingMetadata md, File outputFile) throws IOException {
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new FileWriter(outputFile));
            // Writes the JSON layout that loadMetadata reads back through parseFromJSON.
            CodeMappingMetadata.serializeToJSON(md, writer);
        } finally {
            IOUtils.closeQuietly(writer);
        }
    }

    private CodeMappingMetadata loadMetadata(File inputFile) throws IOException {
        CodeMappingMetadata md = null;
        BufferedReader mdReader = null;
        try {
            mdReader = new BufferedReader(new FileReader(inputFile));
            md = CodeMappingMetadata.parseFromJSON(mdReader);
        } finally {
            IOUtils.closeQuietly(mdReader);
        }
        return md;
    }

    private String readCSymHeader(File cSymFile) throws CodeMappingException, IOException {
        String cSymHeader = null;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(cSymFile));
            // Only the first line is read; the rest of the file is gzipped unchanged.
            cSymHeader = reader.readLine();
        } finally {
            IOUtils.closeQuietly(reader);
        }
        // An empty file gives a null line, and a blank first line gives an empty one; both count
        // as unreadable.
        if (cSymHeader == null || cSymHeader.length() == 0) {
            throw new CodeMappingException("Could not read cSYM header for "
                    + cSymFile.getPath());
        }
        return cSymHeader;
    }

    private File gZipFile(File inputFile, File outputFile) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new BufferedInputStream(new FileInputStream(inputFile));
            out = new GZIPOutputStream(new FileOutputStream(outputFile));
            IOUtils.copy(in, out);
        } finally {
            IOUtils.closeQuietly(in);
            // Closing the gzip stream writes its trailer, so the cached file is complete only
            // after this point.
            IOUtils.closeQuietly(out);
        }
        return outputFile;
    }

    private List<File> getCachedCSymFiles() {
        if (!_cacheDir.isDirectory()) {
            return Collections.emptyList();
        }
        // Searches subdirectories too, and copies the result into a LinkedList.
        return new LinkedList<File>(com.crashlytics.reloc.org.apache.commons.io.FileUtils.listFiles(_cacheDir,
                CSYM_FILE_FILTER, TrueFileFilter.INSTANCE));
    }

    private File getMetadataFile(File codeMappingFile) {
        return new File(codeMappingFile.getParentFile(), getMetadataFileName(codeMappingFile));
    }

    private String getMetadataFileName(File codeMappingFile) {
        // Removes only the last extension: "libfoo.cSYM.gz" becomes "libfoo.cSYM.meta".
        return FilenameUtils.removeExtension(codeMappingFile.getName()) + METADATA_FILE_SUFFIX;
    }
}
