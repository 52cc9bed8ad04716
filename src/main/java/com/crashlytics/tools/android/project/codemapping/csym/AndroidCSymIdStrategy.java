package com.crashlytics.tools.android.project.codemapping.csym;

import com.crashlytics.reloc.com.google.common.collect.ImmutableList;
import com.crashlytics.reloc.org.apache.commons.codec.digest.DigestUtils;
import com.crashlytics.reloc.org.apache.commons.io.FileUtils;
import com.crashlytics.reloc.org.apache.commons.io.IOUtils;
import com.crashlytics.reloc.org.apache.commons.io.filefilter.IOFileFilter;
import com.crashlytics.reloc.org.apache.commons.io.filefilter.TrueFileFilter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Derives the UUID for an Android cSYM file by computing the unique ID from the corresponding
 * shared library within the app. Crashlytics must match specific symbol files to UUIDs in order to
 * re-symbolicate any obfuscated crashes.
 */
public class AndroidCSymIdStrategy implements CSymIdStrategy {

    private static final String NDKLIBSOUT_INCORRECT_CONFIG_MSG =
            "Is the -androidNdkLibsOut setting configured correctly?";

    private final File _ndkLibsOutDir;

    /**
     * Constructs an instance of an execution strategy while specifying the path where the
     * NDK output libraries are stored.
     *
     * @param ndkLibsOutDir NDK libs output directory
     */
    public AndroidCSymIdStrategy(File ndkLibsOutDir) {
        _ndkLibsOutDir = ndkLibsOutDir;
    }

    /**
     * Calculates an SHA-1 hash of the library in the NDK libs output directory that matches
     * the given binary, representing its UUID.
     *
     * @param objFile binary symbol file
     * @return the UUID as a string
     * @throws CSymException an unexpected error occurred during processing
     * @throws IOException an unexpected I/O exception occurred
     */
    @Override
    public String createCSymIdForFile(File objFile) throws CSymException, IOException {
        // Fails early with a configuration hint rather than searching a directory that does not
        // exist.
        if (!_ndkLibsOutDir.isDirectory()) {
            throw new CSymException(String.format("Could not find NDK libs output directory '%s'. "
                    + "%s", _ndkLibsOutDir.getAbsolutePath(), NDKLIBSOUT_INCORRECT_CONFIG_MSG));
        }
        String parentFolder = objFile.getParentFile().getName();
        // Libraries built for the hard-float variant are looked up in the plain "armeabi-v7a"
        // output folder.
        String arch = parentFolder.equals("armeabi-v7a-hard") ? "armeabi-v7a" : parentFolder;
        // Searches recursively through every subdirectory of the libs output directory.
        List<File> matchingFiles = ImmutableList.copyOf(FileUtils.listFiles(_ndkLibsOutDir,
                new MatchingStrippedFileFilter(objFile, arch), TrueFileFilter.INSTANCE));
        // Exactly one match is required. Zero or several matches mean the ID cannot be tied to a
        // single library.
        if (matchingFiles.isEmpty()) {
            throw new FileNotFoundException("File matching " + objFile + " in "
                    + _ndkLibsOutDir + " was not found. " + NDKLIBSOUT_INCORRECT_CONFIG_MSG);
        } else if (matchingFiles.size() > 1) {
            throw new IllegalArgumentException("Multiple files matching " + objFile + " in "
                    + _ndkLibsOutDir + " were found. " + NDKLIBSOUT_INCORRECT_CONFIG_MSG);
        }
        File libFile = matchingFiles.get(0);
        if (!libFile.exists()) {
            throw new FileNotFoundException(libFile.getAbsolutePath() + " was not found. "
                + NDKLIBSOUT_INCORRECT_CONFIG_MSG);
        }

        InputStream in = null;
        String shaHex = null;
        try {
            in = new BufferedInputStream(new FileInputStream(libFile));
            // SHA-1 of the whole library file as 40 lowercase hex characters. The same binary
            // always yields the same ID.
            shaHex = DigestUtils.shaHex(in);
        } finally {
            IOUtils.closeQuietly(in);
        }

        return shaHex;
    }

    private final class MatchingStrippedFileFilter implements IOFileFilter {

        private final File _objFile;
        private final String _architecture;

        MatchingStrippedFileFilter(File objFile, String architecture) {
            _objFile = objFile;
            _architecture = architecture;
        }

        @Override
        public boolean accept(File file) {
            return accept(file, file.getName());
        }

        @Override
        public boolean accept(File file, String name) {
            // Both the file name and its immediate parent folder must match, e.g.
            // ".../armeabi-v7a/libfoo.so" for libfoo.so built for armeabi-v7a.
            return name.equals(_objFile.getName())
                    && file.getParentFile().getName().equals(_architecture);
        }
    }
}
