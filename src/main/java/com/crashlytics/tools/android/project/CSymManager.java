package com.crashlytics.tools.android.project;

import com.crashlytics.api.WebApi;
import com.crashlytics.reloc.org.apache.commons.io.FilenameUtils;
import com.crashlytics.reloc.org.apache.commons.io.filefilter.FileFilterUtils;
import com.crashlytics.reloc.org.apache.commons.io.filefilter.TrueFileFilter;
import com.crashlytics.tools.android.CrashlyticsOptions;
import com.crashlytics.tools.android.DeveloperTools;
import com.crashlytics.tools.android.project.codemapping.CodeMappingException;
import com.crashlytics.tools.android.project.codemapping.CodeMappingUploader;
import com.crashlytics.tools.android.project.codemapping.csym.AndroidCSymIdStrategy;
import com.crashlytics.tools.android.project.codemapping.csym.CSymException;
import com.crashlytics.tools.android.project.codemapping.csym.CSymFactory;
import com.crashlytics.tools.android.project.codemapping.csym.CSymFileManager;
import com.crashlytics.tools.android.project.codemapping.csym.CSymFileWriter;
import com.crashlytics.tools.android.project.codemapping.csym.StandardCSymFactory;
import com.crashlytics.tools.android.project.codemapping.csym.StandardCSymFileWriter;
import com.crashlytics.tools.utils.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Properties;

/**
 * The three native symbol steps, each working from what the one before left on disk, so they can
 * run in separate invocations: generate writes a cSYM file for each unstripped library under the
 * NDK output folder, cache hands the generated files to the cache for upload, upload sends the
 * cached files and archives them.
 */
public class CSymManager {

    private static final String CSYM_SUFFIX = ".cSYM";
    private static final String LIBRARY_SUFFIX = ".so";

    private final File _ndkOutDir;
    private final File _generatedDir;
    private final String _apiKey;
    private final boolean _failOnError;
    private final CSymFactory _factory;
    private final CSymFileWriter _writer;
    private final CSymFileManager _fileManager;

    /**
     * Folders come from cSymGen, cSymCache and cSymArchive, by default under dataDir/csym;
     * disableEnhancedSymbolGeneration limits the symbols to the symbol table, and
     * requireUploadSuccess makes a failed upload fail the run. Nothing is read or made on disk
     * here.
     */
    public static CSymManager create(Properties properties, File dataDir,
            ManifestData manifestData, File ndkOutDir, File ndkLibsOutDir, String apiKey,
            WebApi webApi) {
        // By default, the folders are dataDir/csym/generated, dataDir/csym/cache and
        // dataDir/csym/archive.
        File csymDir = new File(dataDir, "csym");
        File generatedDir = folder(properties, CrashlyticsOptions.OPT_CSYM_GENERATION_PATH,
                new File(csymDir, "generated"));
        File cacheDir = folder(properties, CrashlyticsOptions.OPT_CSYM_CACHE_PATH,
                new File(csymDir, "cache"));
        File archiveDir = folder(properties, CrashlyticsOptions.OPT_CSYM_ARCHIVE_PATH,
                new File(csymDir, "archive"));
        // Boolean.valueOf gives false for a missing value and for anything but "true" in any case,
        // so enhanced generation stays on unless the option is "true".
        boolean enhanced = !Boolean.valueOf(properties.getProperty(
                CrashlyticsOptions.OPT_DISABLE_ENHANCED_SYMBOL_GENERATION));

        return new CSymManager(ndkOutDir, generatedDir, apiKey,
                properties.containsKey(CrashlyticsOptions.OPT_REQUIRE_UPLOAD_SUCCESS),
                new StandardCSymFactory(new AndroidCSymIdStrategy(ndkLibsOutDir), enhanced),
                new StandardCSymFileWriter(),
                new CSymFileManager(cacheDir, archiveDir, manifestData,
                        new CodeMappingUploader(webApi)));
    }

    private static File folder(Properties properties, String key, File defaultFolder) {
        // A set option is used whether or not the folder exists. A relative path resolves against
        // the working directory.
        return properties.containsKey(key) ? new File(properties.getProperty(key)) : defaultFolder;
    }

    private CSymManager(File ndkOutDir, File generatedDir, String apiKey, boolean failOnError,
            CSymFactory factory, CSymFileWriter writer, CSymFileManager fileManager) {
        _ndkOutDir = ndkOutDir;
        _generatedDir = generatedDir;
        _apiKey = apiKey;
        _failOnError = failOnError;
        _factory = factory;
        _writer = writer;
        _fileManager = fileManager;
    }

    /**
     * Writes one cSYM file per library found under the NDK output folder, named after the library
     * and its ABI folder, so libraries of one name built for several ABIs stay apart.
     */
    public void generate() throws CSymException, IOException {
        // This is checked before any folder is made, so a wrong setting fails with a message
        // naming it.
        if (!_ndkOutDir.isDirectory()) {
            throw new FileNotFoundException("Could not find NDK output directory '"
                    + _ndkOutDir.getAbsolutePath() + "'. Is the -androidNdkOut setting configured "
                    + "correctly?");
        }
        FileUtils.verifyDirectory(_generatedDir);
        // The search covers every subfolder, and the ".so" suffix is matched with case.
        Collection<File> libraries =
                com.crashlytics.reloc.org.apache.commons.io.FileUtils.listFiles(_ndkOutDir,
                        FileFilterUtils.suffixFileFilter(LIBRARY_SUFFIX), TrueFileFilter.INSTANCE);
        DeveloperTools.logD(String.format("Crashlytics generating cSYM files for %d libraries.",
                libraries.size()));
        for (File library : libraries) {
            // For example, ".../armeabi-v7a/libfoo.so" gives "libfoo-armeabi-v7a.cSYM".
            String name = FilenameUtils.getBaseName(library.getName()) + "-"
                    + library.getParentFile().getName() + CSYM_SUFFIX;
            // A failure on one library ends the loop. Files already written stay in place.
            _writer.writeCSymFile(_factory.createCSymFromFile(library),
                    new File(_generatedDir, name));
        }
    }

    public void cache() throws CodeMappingException, IOException {
        List<File> generated = new ArrayList<File>();
        // listFiles returns null when the folder is missing or cannot be read, and then an empty
        // list is passed on. Only the top level is searched, and only names ending in ".cSYM" with
        // that exact case are taken.
        File[] files = _generatedDir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().endsWith(CSYM_SUFFIX)) {
                    generated.add(file);
                }
            }
        }
        _fileManager.cacheCodeMappings(generated);
    }

    public void upload() throws CodeMappingException, IOException {
        // Failures fail the run only when the requireUploadSuccess option is set.
        _fileManager.uploadCachedCodeMappings(_apiKey, _failOnError);
    }
}
