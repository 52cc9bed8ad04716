package com.crashlytics.tools.android.project.codemapping;

import com.crashlytics.reloc.org.json.simple.JSONArray;
import com.crashlytics.reloc.org.json.simple.JSONObject;
import com.crashlytics.reloc.org.json.simple.parser.JSONParser;
import com.crashlytics.tools.android.DeveloperTools;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Holds and validates metadata of code mapping files.
 */
public class CodeMappingMetadata {
    protected static final String KEY_PROJECT = "project";
    protected static final String KEY_IDENTIFIER = "identifier";
    protected static final String KEY_BUILDVERSION = "build_version";
    protected static final String KEY_DISPLAYVERSION = "display_version";

    protected static final String KEY_CODEMAPPING = "code_mapping";
    protected static final String KEY_TYPE = "type";
    protected static final String KEY_BUILDCONFIG = "build_configuration";
    protected static final String KEY_EXECUTABLES = "executables";
    protected static final String KEY_ARCHITECTURE = "arch";

    private static final String MAP_FORMAT_PROPERTY = "%s[%s]";
    private static final String MAP_FORMAT_ARRAY = "[][%s]";
    /**
     * Expands to "code_mapping[executables][][%s]", e.g. "code_mapping[executables][][arch]" once
     * the key is filled in.
     */
    private static final String MAP_FORMAT_EXECUTABLE =
            String.format(MAP_FORMAT_PROPERTY, KEY_CODEMAPPING, KEY_EXECUTABLES)
                    + MAP_FORMAT_ARRAY;

    private String _projIdentifier; // package name
    private String _projDisplayVersion; // version name, ex. "1.2.3"
    private int _projBuildVersion; // version code

    private String _codeMappingType; // currently, always "csym"
    private String _codeMappingBuildConfig; // name of the build configuration  ex. "debug", "customRelease", etc.
    private List<Executable> _codeMappingExecutables = new LinkedList<Executable>();
    /**
     * Built lazily on the first asParameterMap() call and then reused.
     */
    private Map<String, String> _parameterMap;

    /**
     * A simple data object meant for holding information about code mapping executables.
     */
    public static final class Executable {
        public String identifier; // UUID ex. "C4C30BE0-D740-3524-BA7B-54F71B4CC3F5"
        public String architecture; // platform identifier ex. "armv7", "arm64", "i386", "x86_64"

        public Executable(String identifier, String architecture) {
            this.identifier = identifier;
            this.architecture = architecture;
        }

        /**
         * Used to transmit executable information over the wire.
         *
         * @return a map of the executable's identifier (UUID) and architecture (platform)
         */
        public Map<String, String> asMap() {
            // A LinkedHashMap keeps the identifier entry ahead of the architecture entry when
            // serialized.
            Map<String, String> values = new LinkedHashMap<String, String>();
            values.put(KEY_IDENTIFIER, identifier);
            values.put(KEY_ARCHITECTURE, architecture);
            return values;
        }
    }

    /**
     * A static builder class for easily creating CodeMappingMetadata objects.
     */
    public static final class Builder {
        private String _projIdentifier; // package name
        private String _projDisplayVersion; // version name, ex. "1.2.3"
        private int _projBuildVersion; // version code

        private String _codeMappingType; // currently, always "csym"
        private String _codeMappingBuildConfig; // name of the build configuration  ex. "debug", "customRelease", etc.
        private List<Executable> _codeMappingExecutables = new LinkedList<Executable>();

        /**
         * Initializes a Builder with the basic information required to produce valid code
         * mapping metadata.
         *
         * @param projectIdentifier
         * @param versionCode
         * @param versionName
         * @param type
         */
        public Builder(String projectIdentifier, int versionCode, String versionName, String type) {
            _projIdentifier = projectIdentifier;
            _projBuildVersion = versionCode;
            _projDisplayVersion = versionName;
            _codeMappingType = type;
        }

        /**
         * Sets the name of the build configuration (ex. "debug", "customRelease", etc.)
         *
         * @param buildConfig
         */
        public void setBuildConfig(String buildConfig) {
            _codeMappingBuildConfig = buildConfig;
        }

        /**
         * Adds a single executable entry to the metadata that will be built.
         *
         * @param identifier
         * @param architecture
         */
        public void addExecutable(String identifier, String architecture) {
            _codeMappingExecutables.add(new Executable(identifier, architecture));
        }

        /**
         * Produces a new CodeMappingMetadata.
         */
        public CodeMappingMetadata build() {
            return new CodeMappingMetadata(
                    _projIdentifier,
                    _projBuildVersion,
                    _projDisplayVersion,
                    _codeMappingType,
                    _codeMappingBuildConfig,
                    _codeMappingExecutables);
        }
    }

    /**
     * Static factory method for constructing a CodeMappingMetadata from a JSON object.
     *
     * @param in
     * @throws java.io.IOException if there is any problem reading the JSON object
     * @throws IllegalArgumentException if missing any required fields
     */
    public static CodeMappingMetadata parseFromJSON(Reader in) throws IOException {
        JSONParser parser = new JSONParser();
        JSONObject jsonObject;
        try {
            // Any parser failure is reported as an IOException. This includes a root value that is
            // not a JSON object, which fails the cast.
            jsonObject = (JSONObject) parser.parse(in);
        } catch (Exception e) {
            throw new IOException("Exception while parsing input", e);
        }

        JSONObject project = (JSONObject) jsonObject.get(KEY_PROJECT);
        JSONObject codeMapping = (JSONObject) jsonObject.get(KEY_CODEMAPPING);

        if (project == null) {
            throw new IllegalArgumentException("No value for " + KEY_PROJECT);
        }
        if (codeMapping == null) {
            throw new IllegalArgumentException("No value for " + KEY_CODEMAPPING);
        }

        // Missing identifier or version name values stay null. No exception is thrown for them,
        // despite the method's documented contract.
        String projIdentifier = (String) project.get(CodeMappingMetadata.KEY_IDENTIFIER);
        String projDisplayVersion = (String) project.get(CodeMappingMetadata.KEY_DISPLAYVERSION);
        int projBuildVersion = 0;
        // The JSON parser returns integer numbers as Long. intValue() narrows them, so values
        // outside the int range wrap.
        Long parsedVersionCode = (Long) project.get(CodeMappingMetadata.KEY_BUILDVERSION);
        if (parsedVersionCode == null) {
            final String warning =
                    "Crashlytics did not find a version code and is interpreting it to be 0 "
                    + "by default";
            DeveloperTools.logD(warning);
        } else {
            projBuildVersion = parsedVersionCode.intValue();
        }
        String codeMappingType = (String) codeMapping.get(CodeMappingMetadata.KEY_TYPE);
        String codeMappingBuildConfig = (String) codeMapping.get(CodeMappingMetadata.KEY_BUILDCONFIG);
        JSONArray jsonExecutables = (JSONArray) codeMapping.get(CodeMappingMetadata.KEY_EXECUTABLES);

        // The type is passed through unchecked and may be null if the JSON omitted it.
        Builder metaBuilder = new Builder(projIdentifier, projBuildVersion, projDisplayVersion, codeMappingType);
        if (codeMappingBuildConfig != null) {
            metaBuilder.setBuildConfig(codeMappingBuildConfig);
        }
        if (jsonExecutables != null) {
            for (Object o : jsonExecutables) {
                // Each array element must be a JSON object, or the cast throws ClassCastException.
                JSONObject executable = (JSONObject) o;
                metaBuilder.addExecutable(
                        (String) executable.get(CodeMappingMetadata.KEY_IDENTIFIER),
                        (String) executable.get(CodeMappingMetadata.KEY_ARCHITECTURE));
            }
        }

        return metaBuilder.build();
    }

    /**
     * Static factory method for converting a CodeMappingMetadata into a JSON object.
     *
     * @param metadata
     * @param out
     * @throws IOException if there's an issue writing the JSON object
     */
    public static void serializeToJSON(CodeMappingMetadata metadata, Writer out)
            throws IOException {
        JSONObject json = new JSONObject();
        JSONObject project = new JSONObject();
        JSONObject codemapping = new JSONObject();

        // project metadata
        project.put(KEY_IDENTIFIER, metadata.getProjectIdentifier());
        project.put(KEY_DISPLAYVERSION, metadata.getProjectDisplayVersion());
        // The int is written as a JSON number, which parseFromJSON reads back as a Long.
        project.put(KEY_BUILDVERSION, metadata.getProjectBuildVersion());

        // code mapping metadata
        codemapping.put(KEY_TYPE, metadata.getCodeMappingType());
        // A null build configuration is written as JSON null. parseFromJSON then reads it back as
        // unset.
        codemapping.put(KEY_BUILDCONFIG, metadata.getCodeMappingBuildConfig());
        // executables
        List<JSONObject> executables = new LinkedList<JSONObject>();
        for (Executable exe : metadata.getCodeMappingExecutables()) {
            // Each executable becomes an object with "identifier" and "arch" keys, matching what
            // parseFromJSON reads.
            executables.add(new JSONObject(exe.asMap()));
        }
        codemapping.put(KEY_EXECUTABLES, executables);

        // add metadata objects into root json
        json.put(KEY_PROJECT, project);
        json.put(KEY_CODEMAPPING, codemapping);

        JSONObject.writeJSONString(json, out);
    }

    private CodeMappingMetadata(String projIdentifier, int projBuildVersion, String projDisplayVersion,
                         String codeMappingType, String codeMappingBuildConfig, List<Executable> executables) {
        _projIdentifier = projIdentifier;
        _projBuildVersion = projBuildVersion;
        _projDisplayVersion = projDisplayVersion;

        _codeMappingType = codeMappingType;
        _codeMappingBuildConfig = codeMappingBuildConfig;
        _codeMappingExecutables = executables; // adopted by reference, not copied
    }

    /**
     * Converts the code mapping metadata into a flattened map.
     *
     * @return a parameter map of the metadata
     */
    public Map<String, String> asParameterMap() {
        // The map is cached after first use. Later changes to the executables list, which is
        // shared with the builder, are not reflected in it.
        if (_parameterMap == null) {
            _parameterMap = generateParameterMap();
        }
        return _parameterMap;
    }

    public String getProjectIdentifier() {
        return _projIdentifier;
    }

    public String getProjectDisplayVersion() {
        return _projDisplayVersion;
    }

    public int getProjectBuildVersion() {
        return _projBuildVersion;
    }

    public String getCodeMappingType() {
        return _codeMappingType;
    }

    public String getCodeMappingBuildConfig() {
        return _codeMappingBuildConfig;
    }

    public List<Executable> getCodeMappingExecutables() {
        return _codeMappingExecutables;
    }

    /*
    Produced parameter map should look like this:

    project[identifier] : _projIdentifier
    project[build_version] : _projBuildVersion
    project[display_version] : _projDisplayVersion

    code_mapping[type] : _codeMappingType
    code_mapping[build_configuration] : _codeMappingBuildConfig

    code_mapping[executables][][identifier] : executable identifier
    code_mapping[executables][][arch] : executable architecture

    (with two or more executables: code_mapping[executables][0][identifier], ...[1]..., and so on)
    */
    private Map<String, String> generateParameterMap() {
        // Insertion order is kept so parameters are sent in the order listed above.
        Map<String, String> map = new LinkedHashMap<String, String>();

        // project metadata
        putIfNotNull(map, String.format(MAP_FORMAT_PROPERTY, KEY_PROJECT, KEY_IDENTIFIER), _projIdentifier);
        // The build version is always present: 0 when no version code was found, since an int is
        // never null.
        putIfNotNull(map, String.format(MAP_FORMAT_PROPERTY, KEY_PROJECT, KEY_BUILDVERSION), Integer.toString(_projBuildVersion));
        putIfNotNull(map, String.format(MAP_FORMAT_PROPERTY, KEY_PROJECT, KEY_DISPLAYVERSION), _projDisplayVersion);

        // code mapping metadata
        putIfNotNull(map, String.format(MAP_FORMAT_PROPERTY, KEY_CODEMAPPING, KEY_TYPE), _codeMappingType);
        putIfNotNull(map, String.format(MAP_FORMAT_PROPERTY, KEY_CODEMAPPING, KEY_BUILDCONFIG), _codeMappingBuildConfig);
        int index = 0;
        for (Executable exe : _codeMappingExecutables) {
            // A single executable keeps the "[]" keys; two or more are numbered ("[0]", "[1]", ...)
            // so that none overwrites another.
            String format = _codeMappingExecutables.size() == 1
                    ? MAP_FORMAT_EXECUTABLE : MAP_FORMAT_EXECUTABLE.replace("[]", "[" + index++ + "]");
            map.put(String.format(format, KEY_IDENTIFIER), exe.identifier);
            map.put(String.format(format, KEY_ARCHITECTURE), exe.architecture);
        }

        return map;
    }

    // Adds a key and value if the value is not null
    private void putIfNotNull(Map<String, String> map, String key, String value) {
        if (value != null) {
            map.put(key, value);
        }
    }
}
