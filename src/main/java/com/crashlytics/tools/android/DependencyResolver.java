/*
 * Turns the kit dependencies listed in a Properties object into an Ivy resolution and Android
 * library graph, or into the newer revisions available for them. Both methods read dependencies
 * through KitPropertiesParser, convert them to an array, and pick plain or credentialed
 * AndroidLibraryGraphFactory calls by the onLabs flag, taking credentials from the labsUsername
 * and labsPassword properties. Checked failures are rethrown as PluginException naming the failing
 * stage.
 */
package com.crashlytics.tools.android;

import com.crashlytics.reloc.com.google.common.base.Optional;
import com.crashlytics.reloc.org.apache.ivy.core.module.id.ModuleRevisionId;
import com.crashlytics.reloc.org.apache.ivy.core.report.ResolveReport;
import com.crashlytics.tools.android.exception.PluginException;
import com.crashlytics.tools.android.project.KitPropertiesParser;
import com.crashlytics.tools.android.project.library.AndroidLibraryGraph;
import com.crashlytics.tools.android.project.library.AndroidLibraryGraphFactory;

import java.io.IOException;
import java.text.ParseException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Utility class to resolve dependencies
 */
public class DependencyResolver {

  public static Resolution resolve(Properties properties, boolean onLabs) {
    List<ModuleRevisionId> dependencies = KitPropertiesParser.readDependencies(properties);
    // The array is sized to the list; an empty list yields an empty array that is passed on
    // unchanged.
    ModuleRevisionId[] artifacts = dependencies.toArray(new ModuleRevisionId[dependencies.size()]);

    try {
      DeveloperTools.logD("Resolving kits");
      // fromNullable yields an absent Optional when a property is missing, so with onLabs true and
      // no labsPassword set, resolution still runs with only the username present.
      ResolveReport report = onLabs ?
          AndroidLibraryGraphFactory.getDefaultResolution(
              artifacts,
              Optional.<String>fromNullable(properties.getProperty("labsUsername")),
              Optional.<String>fromNullable(properties.getProperty("labsPassword")),
              true) :
          AndroidLibraryGraphFactory.getDefaultResolution(artifacts);
      DeveloperTools.logD("Creating libraries");
      // The graph is built from the report and the same artifact array, so both describe the same
      // requested kits.
      AndroidLibraryGraph libraries = AndroidLibraryGraphFactory.getLibraries(report, artifacts);
      DeveloperTools.logD("Crashlytics was able to extract dependencies:" + libraries);

      return new Resolution(artifacts, report, libraries);
    } catch (AndroidLibraryGraphFactory.DependencyException e) {
      throw new PluginException("Crashlytics encountered a problem generating the resolving " +
          "the dependency graph.", e);
    } catch (ParseException e) {
      throw new PluginException("Crashlytics encountered an Ivy problem parsing the " +
          "resolved artifacts.", e);
    } catch (IOException e) {
      throw new PluginException("Crashlytics encountered an Ivy problem reading the " +
          "resolved artifacts.", e);
    }
  }

  /**
   * Holds the three results of one resolve call; the constructor stores the given references, so
   * the kits array is shared with whoever built it.
   */
  public static class Resolution {

    public final ModuleRevisionId[] kits;
    public final ResolveReport resolution;
    public final AndroidLibraryGraph libraries;

    public Resolution(ModuleRevisionId[] kits, ResolveReport resolution,
        AndroidLibraryGraph libraries) {
      this.kits = kits;
      this.resolution = resolution;
      this.libraries = libraries;
    }
  }

  /**
   * Only DependencyException is wrapped here; the map comes from the same credential choice as
   * resolve.
   */
  public static Collection<ModuleRevisionId> getOutdated(Properties properties, boolean onLabs) {
    List<ModuleRevisionId> dependencies = KitPropertiesParser.readDependencies(properties);
    ModuleRevisionId[] artifacts = dependencies.toArray(new ModuleRevisionId[dependencies.size()]);

    try {
      DeveloperTools.logD("Checking for outdated kits");
      Map<ModuleRevisionId, ModuleRevisionId> updatesMap = onLabs ?
          AndroidLibraryGraphFactory.getOutOfDateModules(artifacts,
              Optional.<String>fromNullable(properties.getProperty("labsUsername")),
              Optional.<String>fromNullable(properties.getProperty("labsPassword")))
          : AndroidLibraryGraphFactory.getOutOfDateModules(artifacts);
      // Only the map's values are returned, so callers get the reported revisions without the keys
      // they were paired with.
      return updatesMap.values();
    } catch (AndroidLibraryGraphFactory.DependencyException e) {
      throw new PluginException("Crashlytics encountered a problem retrieving latest versions.", e);
    }
  }
}
