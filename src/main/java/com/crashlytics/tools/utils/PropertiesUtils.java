/*
 * Reads and writes java.util.Properties files in UTF-8, merges Properties objects and builds them
 * from command-line options. processArgs parses the arguments, and getProperties then lays the
 * option values over an optional file named by the properties option. injectPropertyInFile
 * rewrites a file only when some value changes. toString and resolveEdits turn Properties into
 * argument text or merge an edited copy with its original.
 */
package com.crashlytics.tools.utils;

import com.crashlytics.reloc.com.google.common.base.Joiner;
import com.crashlytics.reloc.org.apache.commons.cli.CommandLine;
import com.crashlytics.reloc.org.apache.commons.cli.CommandLineParser;
import com.crashlytics.reloc.org.apache.commons.cli.GnuParser;
import com.crashlytics.reloc.org.apache.commons.cli.HelpFormatter;
import com.crashlytics.reloc.org.apache.commons.cli.Option;
import com.crashlytics.reloc.org.apache.commons.cli.Options;
import com.crashlytics.reloc.org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * A purely static fun class to handle properties files
 */
public class PropertiesUtils {
  public static final String
    OPT_HELP = "help",
    OPT_PROPERTIES_PATH = "properties";

  /**
   * The UTF-8 reader replaces the ISO-8859-1 default of Properties.load(InputStream). closeQuietly
   * runs even when loading throws, and a missing file still surfaces as the FileNotFoundException
   * from FileInputStream.
   */
  public static Properties read(File propertiesFile) throws IOException {
    InputStreamReader in = null;
    try {
      in = new InputStreamReader(new FileInputStream(propertiesFile), "UTF-8");
      return read(in);
    }
    finally {
      IOUtils.closeQuietly(in);
    }
  }

  public static Properties read(Reader reader) throws IOException {
    Properties props = new Properties();
    props.load(reader);
    return props;
  }

  /**
   * Properties.store writes a timestamp line after the comment. Because the writer is closed
   * quietly, a failure while closing is not reported.
   */
  public static void write(File propertiesFile, Properties props, String comment) throws IOException {
    Writer out = null;
    try {
      out = new OutputStreamWriter(new FileOutputStream(propertiesFile), "UTF-8");
      props.store(out, comment);
    }
    finally {
      IOUtils.closeQuietly(out);
    }
  }

  public static void write(Writer writer, Properties props, String comments) throws IOException {
    props.store(writer, comments);
  }

  public static void injectPropertyInFile(File propertiesFile, Properties propertiesToUpdate,
      String header) throws IOException {
    Properties props = null;
    // Any read failure is treated as if there were no file: the file is deleted and recreated
    // empty before the merge.
    try {
      props = read(propertiesFile);
    } catch (IOException e) {
      // ignore
    }

    if (props == null) {
      propertiesFile.delete();
      propertiesFile.createNewFile();
      props = new Properties();
    }

    boolean changedAny = false;
    for (Map.Entry<Object, Object> e : propertiesToUpdate.entrySet()) {
      // A key counts as changed if it is absent or its value differs by equals. For example,
      // updating {a=1} with {a=1, b=2} adds b and rewrites the file, while updating it with {a=1}
      // alone leaves the file untouched.
      if (!props.containsKey(e.getKey()) || !e.getValue().equals(props.get(e.getKey()))) {
        props.put(e.getKey(), e.getValue());
        changedAny = true;
      }
    }

    if (changedAny) {
      PropertiesUtils.write(propertiesFile, props, header);
    }
  }

  /**
   * Prints help and returns null when the help option is given. On any parse or read error it
   * prints help and rethrows the exception.
   */
  public static Properties processArgs(String mainClassName, String[] args, Options options)
      throws Exception {
    Properties properties = null;
    try {
      CommandLineParser parser = new GnuParser();
      CommandLine line = parser.parse(options, args);
      if (line.hasOption(OPT_HELP)) {
        // automatically generate the help statement
        HelpFormatter formatter = new HelpFormatter();
        formatter.printHelp(mainClassName, options);
      } else {
        properties = getProperties(line);
      }
    } catch (Exception e) {
      HelpFormatter formatter = new HelpFormatter();
      formatter.printHelp(mainClassName, options);
      throw e;
    }
    return properties;
  }

  /**
   * Command-line values override file values with the same key, because putAll runs last.
   */
  private static Properties getProperties(CommandLine line) throws Exception {
    Properties propertiesFromDisk = new Properties();
    File propertiesFile = null;
    if (line.hasOption(PropertiesUtils.OPT_PROPERTIES_PATH)) {
      propertiesFile = new File(line.getOptionValue(OPT_PROPERTIES_PATH));
      // An unreadable or missing file gives empty properties rather than an error.
      try {
        propertiesFromDisk = PropertiesUtils.read(propertiesFile);
      } catch (IOException io) {
        // prop file does not exist
        propertiesFromDisk = new Properties();
      }
    }
    Properties optionsProperties = new Properties();
    for (Option opt : line.getOptions()) {
      if (opt.hasArgs()) {
        if (opt.getValues() != null) {
          // Multiple values are joined with colons, e.g. the values [a, b] become "a:b".
          optionsProperties.put(opt.getOpt(), Joiner.on(":").join(opt.getValues()));
        }
      } else {
        if (opt.getValue() != null) {
          optionsProperties.put(opt.getOpt(), opt.getValue());
        } else {
          // This is a sign that the option is a boolean, so let's set the argument to "true"
          optionsProperties.put(opt.getOpt(), "true");
        }
      }
    }
    propertiesFromDisk.putAll(optionsProperties);
    return propertiesFromDisk;
  }

  /** Converts a set of properties to a command-line string */
  public static String toString(Properties properties, Set<String> keysToSkip) {
    StringBuilder argsStr = new StringBuilder();
    for (Map.Entry<Object, Object> argEntry : properties.entrySet()) {
      if (!keysToSkip.contains(argEntry.getKey())) {
        // Each kept entry becomes a newline followed by "-key value", so the result starts with a
        // newline. Entries follow the Hashtable's iteration order, not insertion order.
        argsStr.append("\n-" + argEntry.getKey() + " " + argEntry.getValue());
      }
    }
    return argsStr.toString();
  }

  /** Converts a set of properties to a command-line string */
  public static String toString(Properties properties) {
    return toString(properties, Collections.<String>emptySet());
  }

  /** Resolves edits of multiple properties objects */
  public static Properties resolveEdits(Properties originalProps,
      Properties editedProps, Set<String> deletedKeys) {
    // A deletion beats an edit, and an edit beats the original; only String keys and values are
    // carried over. For example, original {a=1,b=2,c=3}, edited {b=9,d=4} and deleted {c} give
    // {a=1,b=9,d=4}.
    Properties merged = new Properties();
    for (String key : originalProps.stringPropertyNames()) {
      if (!deletedKeys.contains(key) && !editedProps.containsKey(key)) {
        merged.setProperty(key, originalProps.getProperty(key));
      }
    }
    for (String key : editedProps.stringPropertyNames()) {
      if (!deletedKeys.contains(key)) {
        merged.setProperty(key, editedProps.getProperty(key));
      }
    }
    return merged;
  }
}
