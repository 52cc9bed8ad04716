/*
 * Tests CSymManager, which writes cSYM files for the native libraries of an NDK folder, and later
 * leaves a .gz and a .meta file per library in a cache folder. Every manager comes from create(),
 * which passes a proxy ManifestData, the obj and libs subfolders and API_KEY. generate() and
 * cache() are called on separate instances, so caching can only use what generation left on disk.
 * Each expected file is compared as whole text: a header line from header(), then one
 * tab-separated line per address range with hex start, hex size and symbol, plus file and line
 * when DWARF data is used.
 */
package com.crashlytics.tools.android.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.crashlytics.api.WebApi;
import com.crashlytics.tools.android.project.codemapping.CodeMappingMetadata;
import com.crashlytics.reloc.com.google.common.base.Charsets;
import com.crashlytics.reloc.com.google.common.base.Optional;
import com.crashlytics.reloc.com.google.common.io.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.StringReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The native symbol steps over the libraries in src/test/resources/ndk (see make.sh there); the
 * expected addresses, sizes and lines are those readelf and addr2line give for them.
 */
public class CSymManagerTest {

    private static final String API_KEY = "0123456789abcdef0123456789abcdef01234567";
    /**
     * Resolved against the working directory, one folder up, so these tests depend on where they
     * are run from.
     */
    private static final File NDK = new File("../src/test/resources/ndk");

    // sha1sum of the stripped copies under libs/
    private static final String FOO_ARM64 = "de8c206aa7ff8649f9cc8051653cf401023e3bdd";
    /**
     * These ids are also the first header field of the expected files.
     */
    private static final String ILP32BE_ARM64 = "32d680335bce1e8556572c601e83c6d4762ee581";
    private static final String FOO_ARMV7 = "a039fba78e07052c68dd6e62cfcca0fc5047318d";
    private static final String FOO_X86_64 = "f7ae6e29d76efbace47461c44f82516c8624948a";

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void generateAndCacheInSeparateRuns() throws Exception {
        File dataDir = temp.getRoot();
        // With no properties, output goes to csym/generated under the data folder. A null web API
        // is enough for generate and for cache.
        create(new Properties(), dataDir, NDK, null).generate();

        File generated = new File(dataDir, "csym/generated");
        // DWARF: foo_add split around the three ranges of the inlined helper.
        assertEquals(header(FOO_ARM64, "arm64", "libfoo.so", 7, "dwarf")
                + "240\t24\tfoo_add\tfoo.c\t12\n"
                + "264\t4\thelper\tfoo.c\t5\n"
                + "268\tc\thelper\tfoo.c\t5\n"
                + "274\t14\tfoo_add\tfoo.c\t15\n"
                + "288\tc\thelper\tfoo.c\t7\n"
                + "294\t14\tfoo_add\tfoo.c\t15\n"
                + "2b0\tc\tfoo_mul\tfoo.c\t19\n", read(new File(generated, "libfoo-arm64-v8a.cSYM")));
        // ELF32 big-endian whose range list starts with a base address selection entry.
        assertEquals(header(ILP32BE_ARM64, "arm64", "libilp32be.so", 7, "dwarf")
                + "190\t24\tfoo_add\tfoo.c\t12\n"
                + "1b4\t4\thelper\tfoo.c\t5\n"
                + "1b8\tc\thelper\tfoo.c\t5\n"
                + "1c4\t14\tfoo_add\tfoo.c\t15\n"
                + "1d8\tc\thelper\tfoo.c\t7\n"
                + "1e4\t14\tfoo_add\tfoo.c\t15\n"
                + "200\tc\tfoo_mul\tfoo.c\t19\n",
                read(new File(generated, "libilp32be-arm64-v8a.cSYM")));
        // No debug data: the symbol table, the Thumb bit taken off bare_thumb's address.
        assertEquals(header(FOO_ARMV7, "armv7", "libfoo.so", 2, "symtab")
                + "100\t8\tbare_arm\n"
                + "108\t4\tbare_thumb\n", read(new File(generated, "libfoo-armeabi-v7a.cSYM")));
        // Debug data of GNU as, whose high pc is a udata length.
        assertEquals(header(FOO_X86_64, "x86_64", "libfoo.so", 2, "dwarf")
                + "169\t4\tfoo_add\tx86_64.s\t5\n"
                + "16d\t6\tfoo_mul\tx86_64.s\t11\n", read(new File(generated, "libfoo-x86_64.cSYM")));

        // A fresh manager, so cache() must find the generated files through the data folder alone.
        create(new Properties(), dataDir, NDK, null).cache();

        File cache = new File(dataDir, "csym/cache");
        // One library name under several ABIs: each keeps its own cached files.
        List<String> cached = Arrays.asList("libfoo-arm64-v8a.cSYM.gz", "libfoo-arm64-v8a.cSYM.meta",
                "libfoo-armeabi-v7a.cSYM.gz", "libfoo-armeabi-v7a.cSYM.meta",
                "libfoo-x86_64.cSYM.gz", "libfoo-x86_64.cSYM.meta",
                "libilp32be-arm64-v8a.cSYM.gz", "libilp32be-arm64-v8a.cSYM.meta");
        // File.list gives no set order, hence the sort. Any extra file in the cache folder also
        // fails the comparison.
        assertEquals(cached, sorted(cache.list()));
    }

    @Test
    public void symbolTableOnlyWhenEnhancedGenerationIsDisabled() throws Exception {
        File generated = temp.newFolder("gen");
        Properties properties = new Properties();
        // cSymGen sends the output to gen, which is read below instead of csym/generated.
        properties.setProperty("cSymGen", generated.getPath());
        properties.setProperty("disableEnhancedSymbolGeneration", "true");

        // Missing NDK folders fail the generate step, not the creation.
        CSymManager missing =
                create(properties, temp.getRoot(), new File(temp.getRoot(), "none"), null);
        try {
            // Only FileNotFoundException is accepted; returning normally reaches fail().
            missing.generate();
            fail();
        } catch (FileNotFoundException expected) {
        }

        create(properties, temp.getRoot(), NDK, null).generate();
        // With enhanced generation disabled, the same library gives foo_add as a single 0x68-byte
        // range. Lines carry no file or line, and the header says symtab with 2 lines.
        assertEquals(header(FOO_ARM64, "arm64", "libfoo.so", 2, "symtab")
                + "240\t68\tfoo_add\n"
                + "2b0\tc\tfoo_mul\n", read(new File(generated, "libfoo-arm64-v8a.cSYM")));
    }

    @Test
    public void eachExecutableOfTheMetadataIsSent() throws Exception {
        // The executables array becomes parameters indexed from 0 in array order, with one
        // bracketed key per nesting level.
        Map<String, String> fields = CodeMappingMetadata.parseFromJSON(new StringReader(
                "{\"project\":{\"identifier\":\"com.example.app\",\"build_version\":12},"
                + "\"code_mapping\":{\"type\":\"csym\",\"executables\":["
                + "{\"identifier\":\"" + FOO_ARM64 + "\",\"arch\":\"arm64\"},"
                + "{\"identifier\":\"" + FOO_ARMV7 + "\",\"arch\":\"armv7\"}]}}")).asParameterMap();
        assertEquals(FOO_ARM64, fields.get("code_mapping[executables][0][identifier]"));
        assertEquals("arm64", fields.get("code_mapping[executables][0][arch]"));
        assertEquals(FOO_ARMV7, fields.get("code_mapping[executables][1][identifier]"));
        assertEquals("armv7", fields.get("code_mapping[executables][1][arch]"));
    }

    private static CSymManager create(Properties properties, File dataDir, File ndk,
            WebApi webApi) {
        // The data folder and the NDK folder are passed separately, so a test can point the NDK
        // folder at a missing path while still using a real data folder.
        return CSymManager.create(properties, dataDir, manifest(), new File(ndk, "obj"),
                new File(ndk, "libs"), API_KEY, webApi);
    }

    /**
     * Sorts the array in place and wraps it, so it compares against a list written in name order.
     */
    private static List<String> sorted(String[] names) {
        Arrays.sort(names);
        return Arrays.asList(names);
    }

    /**
     * Builds a cSYM header: code_mapping, csym and 1, then id, arch and library, the number of
     * lines that follow, and the symbol source, all tab-separated.
     */
    private static String header(String id, String arch, String library, int lines, String source) {
        return "code_mapping\tcsym\t1\t" + id + "\t" + arch + "\t" + library + "\t" + lines + "\t"
                + source + "\n";
    }

    private static String read(File file) throws Exception {
        return Files.toString(file, Charsets.UTF_8);
    }

    /** The manifest values that the cached metadata carries. */
    private static ManifestData manifest() {
        // The proxy answers only the package name, version name and version code. Any other method
        // throws UnsupportedOperationException with its name, so a test fails if CSymManager
        // starts reading more of the manifest.
        return (ManifestData) Proxy.newProxyInstance(ManifestData.class.getClassLoader(),
                new Class<?>[] {ManifestData.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if (method.getName().equals("getPackageName")) {
                            return "com.example.app";
                        } else if (method.getName().equals("getVersionName")) {
                            return "1.2";
                        } else if (method.getName().equals("getVersionCode")) {
                            return Optional.of(12);
                        }
                        throw new UnsupportedOperationException(method.getName());
                    }
                });
    }
}
