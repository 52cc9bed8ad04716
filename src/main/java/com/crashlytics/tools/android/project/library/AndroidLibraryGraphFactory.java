/*
 * Resolves kit modules with Ivy through a chain of two Maven-layout resolvers and turns the report
 * into a library graph. createIvy builds fresh settings for each call: an Ivy home under the
 * projects root, an empty type-definition file and optional basic authentication.
 * getDefaultResolution wraps the requested modules as dependencies of one synthetic module and
 * resolves it inside the new Ivy's context. getLibraries then maps the downloaded archives and
 * their callers into graph edges. getOutOfDateModules asks the same chain for each module's latest
 * release. Ivy's logging and URL handler are set process-wide, so they also affect other Ivy use
 * in the JVM.
 */
package com.crashlytics.tools.android.project.library;

import com.crashlytics.reloc.com.google.common.base.Charsets;
import com.crashlytics.reloc.com.google.common.base.Optional;
import com.crashlytics.reloc.com.google.common.io.BaseEncoding;
import com.crashlytics.reloc.org.apache.ivy.Ivy;
import com.crashlytics.reloc.org.apache.ivy.core.LogOptions;
import com.crashlytics.reloc.org.apache.ivy.core.module.descriptor.Configuration;
import com.crashlytics.reloc.org.apache.ivy.core.module.descriptor.DefaultDependencyDescriptor;
import com.crashlytics.reloc.org.apache.ivy.core.module.descriptor.DefaultModuleDescriptor;
import com.crashlytics.reloc.org.apache.ivy.core.module.id.ModuleId;
import com.crashlytics.reloc.org.apache.ivy.core.module.id.ModuleRevisionId;
import com.crashlytics.reloc.org.apache.ivy.core.report.ArtifactDownloadReport;
import com.crashlytics.reloc.org.apache.ivy.core.report.ResolveReport;
import com.crashlytics.reloc.org.apache.ivy.core.resolve.IvyNode;
import com.crashlytics.reloc.org.apache.ivy.core.resolve.IvyNodeCallers.Caller;
import com.crashlytics.reloc.org.apache.ivy.core.resolve.ResolveOptions;
import com.crashlytics.reloc.org.apache.ivy.core.resolve.ResolvedModuleRevision;
import com.crashlytics.reloc.org.apache.ivy.core.settings.IvySettings;
import com.crashlytics.reloc.org.apache.ivy.plugins.resolver.ChainResolver;
import com.crashlytics.reloc.org.apache.ivy.plugins.resolver.IBiblioResolver;
import com.crashlytics.reloc.org.apache.ivy.util.AbstractMessageLogger;
import com.crashlytics.reloc.org.apache.ivy.util.Message;
import com.crashlytics.reloc.org.apache.ivy.util.url.BasicURLHandler;
import com.crashlytics.reloc.org.apache.ivy.util.url.URLHandlerRegistry;
import com.crashlytics.tools.android.DeveloperTools;
import com.crashlytics.tools.android.onboard.OnboardingConstants;
import com.crashlytics.tools.utils.SparseDirectedGraph;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Resolves kits and their dependencies with Ivy from the kit repositories (Maven layout) and turns
 * the result into an {@link AndroidLibraryGraph}. The system property crashlytics.kitRepositoryUrl
 * (a URL such as file:/path/to/repository) replaces the repository addresses.
 */
public class AndroidLibraryGraphFactory {

  /**
   * Raised for resolution problems; when the report holds the problems, the cause is null.
   */
  public static class DependencyException extends Exception {
    public DependencyException(String message, Throwable cause) {
      super(message, cause);
    }
  }

  /**
   * When set, this one URL replaces both repository addresses, so both resolvers read the same
   * repository.
   */
  private static final String KIT_REPOSITORY_URL_PROP = "crashlytics.kitRepositoryUrl";

  // Ivy reads the type definitions named here instead of its bundled typedef.properties, which
  // names its classes by their unrelocated names. Resolvers are built in code, so none is needed.
  private static final String IVY_TYPEDEF_FILES_PROP = "ivy.typedef.files";
  /**
   * Every dependency is mapped default to default, and only this configuration is resolved.
   */
  private static final String DEFAULT_CONF = "default";

  static {
    // Ivy's messages go to the debug log, not to stdout.
    Message.setDefaultLogger(new AbstractMessageLogger() {
      @Override
      public void log(String msg, int level) {
        // Ivy levels rise from error to debug, so this keeps messages up to verbose and drops
        // Ivy's debug output.
        if (level <= Message.MSG_VERBOSE) {
          DeveloperTools.logD(msg);
        }
      }

      @Override
      public void rawlog(String msg, int level) {
        // Raw messages take the same filtered path as normal ones.
        log(msg, level);
      }

      // Download progress is not shown.
      @Override
      protected void doProgress() {
      }

      @Override
      protected void doEndProgress(String msg) {
      }
    });
  }

  public static ResolveReport getDefaultResolution(ModuleRevisionId[] modules)
      throws DependencyException, ParseException, IOException {
    // Anonymous access, and cached modules are not looked up again.
    return getDefaultResolution(modules, Optional.<String>absent(), Optional.<String>absent(), false);
  }

  /**
   * Resolves the modules with their dependencies and downloads their archives into the cache.
   * With a user, the repositories are asked as that user; a changing module is looked up again
   * even when cached.
   */
  public static ResolveReport getDefaultResolution(ModuleRevisionId[] modules,
      Optional<String> user, Optional<String> password, boolean changing)
      throws DependencyException, ParseException, IOException {
    Ivy ivy = createIvy(user, password);
    // The descriptor asks the current Ivy for its settings: ours, not Ivy's bundled defaults.
    ivy.pushContext();
    ResolveReport report;
    try {
      // A synthetic module whose only role is to depend on every requested module, so one resolve
      // covers them all.
      DefaultModuleDescriptor kits = new DefaultModuleDescriptor(
          ModuleRevisionId.newInstance("com.crashlytics.tools", "kits", "working"), "integration",
          null, true);
      kits.addConfiguration(new Configuration(DEFAULT_CONF));
      for (ModuleRevisionId module : modules) {
        DefaultDependencyDescriptor dependency =
            new DefaultDependencyDescriptor(kits, module, true, changing, true);
        dependency.addDependencyConfiguration(DEFAULT_CONF, DEFAULT_CONF);
        kits.addDependency(dependency);
      }

      ResolveOptions options = new ResolveOptions();
      options.setConfs(new String[] {DEFAULT_CONF});
      options.setLog(LogOptions.LOG_QUIET);
      // The resolve runs while our Ivy is pushed, so the descriptors read our settings.
      report = ivy.resolve(kits, options);
    } finally {
      // Popped in finally so the context stack stays balanced even when resolution throws.
      ivy.popContext();
    }
    // Errors are checked only after the context is restored; a report with problems never reaches
    // callers.
    if (report.hasError()) {
      throw new DependencyException(
          "Could not resolve the kits: " + report.getAllProblemMessages(), null);
    }
    return report;
  }

  /**
   * One library per downloaded archive, each pointing at the libraries it depends on; the
   * requested modules are the roots.
   */
  public static AndroidLibraryGraph getLibraries(ResolveReport report,
      ModuleRevisionId[] requested) throws DependencyException {
    Map<ModuleId, AndroidLibrary> libraries = new LinkedHashMap<ModuleId, AndroidLibrary>();
    Map<AndroidLibrary, Set<AndroidLibrary>> dependencies =
        new LinkedHashMap<AndroidLibrary, Set<AndroidLibrary>>();
    // Each downloaded artifact becomes a library keyed by module id; a module with several
    // artifacts keeps only its last in this lookup.
    for (ArtifactDownloadReport download : report.getAllArtifactsReports()) {
      ModuleRevisionId module = download.getArtifact().getModuleRevisionId();
      File file = download.getLocalFile();
      AndroidLibrary library = new AndroidLibrary(AndroidLibrary.getModuleName(
          module.getModuleId()), file, module.getRevision(), file.lastModified());
      libraries.put(module.getModuleId(), library);
      dependencies.put(library, new LinkedHashSet<AndroidLibrary>());
    }

    for (Object dependency : report.getDependencies()) {
      IvyNode node = (IvyNode) dependency;
      AndroidLibrary library = libraries.get(node.getModuleId());
      // Modules with no archive, and modules fully evicted by version conflicts, contribute no
      // edges.
      if (library == null || node.isCompletelyEvicted()) {
        continue;
      }
      // A caller is the module that depends on this node; the synthetic root has no library, so
      // its edges are dropped at the null check.
      for (Caller caller : node.getCallers(DEFAULT_CONF)) {
        AndroidLibrary dependent = libraries.get(caller.getModuleRevisionId().getModuleId());
        if (dependent != null) {
          dependencies.get(dependent).add(library);
        }
      }
    }

    List<AndroidLibrary> roots = new ArrayList<AndroidLibrary>();
    for (ModuleRevisionId module : requested) {
      AndroidLibrary root = libraries.get(module.getModuleId());
      // Each requested module must have produced an archive, or the graph would lack a root.
      if (root == null) {
        throw new DependencyException("No archive was resolved for " + module, null);
      }
      roots.add(root);
    }
    return new AndroidLibraryGraph(new SparseDirectedGraph<AndroidLibrary>(dependencies), roots);
  }

  public static Map<ModuleRevisionId, ModuleRevisionId> getOutOfDateModules(
      ModuleRevisionId[] modules) throws DependencyException {
    return getOutOfDateModules(modules, Optional.<String>absent(), Optional.<String>absent());
  }

  /**
   * Maps each module that has a newer release to that release.
   */
  public static Map<ModuleRevisionId, ModuleRevisionId> getOutOfDateModules(
      ModuleRevisionId[] modules, Optional<String> user, Optional<String> password)
      throws DependencyException {
    Map<ModuleRevisionId, ModuleRevisionId> updates =
        new LinkedHashMap<ModuleRevisionId, ModuleRevisionId>();
    Ivy ivy;
    try {
      ivy = createIvy(user, password);
    } catch (IOException e) {
      throw new DependencyException("Could not set up the kit resolution.", e);
    }
    for (ModuleRevisionId module : modules) {
      // Asks the chain for the newest released revision of the same module.
      ResolvedModuleRevision latest =
          ivy.findModule(ModuleRevisionId.newInstance(module, "latest.release"));
      if (latest == null) {
        throw new DependencyException("Could not find " + module.getModuleId(), null);
      }
      // Any revision string different from the requested one counts as an update.
      if (!latest.getId().getRevision().equals(module.getRevision())) {
        updates.put(module, latest.getId());
      }
    }
    return updates;
  }

  private static Ivy createIvy(Optional<String> user, Optional<String> password)
      throws IOException {
    // Ivy's home and cache live in an "ivy" folder under the projects root.
    File ivyHome = new File(DeveloperTools.CRASHLYTICS_PROJECTS_ROOT, "ivy");
    File typeDefs = new File(ivyHome, "typedef.properties");
    com.crashlytics.tools.utils.FileUtils.mkdirs(ivyHome);
    // Creates an empty type-definition file on first use, so Ivy registers no types from it.
    typeDefs.createNewFile();

    // The property is set only while IvySettings is built, then restored or cleared even if
    // construction fails.
    String previousTypeDefFiles = System.setProperty(IVY_TYPEDEF_FILES_PROP, typeDefs.getAbsolutePath());
    IvySettings settings;
    try {
      settings = new IvySettings();
    } finally {
      if (previousTypeDefFiles == null) {
        System.clearProperty(IVY_TYPEDEF_FILES_PROP);
      } else {
        System.setProperty(IVY_TYPEDEF_FILES_PROP, previousTypeDefFiles);
      }
    }
    settings.setDefaultIvyUserDir(ivyHome);

    ChainResolver chain = new ChainResolver();
    chain.setName("kits");
    chain.add(createResolver("fabric", System.getProperty(KIT_REPOSITORY_URL_PROP,
        OnboardingConstants.FABRIC_PUBLIC_REPOSITORY_URL)));
    chain.add(createResolver("jcenter", System.getProperty(KIT_REPOSITORY_URL_PROP,
        OnboardingConstants.JCENTER_REPOSITORY_URL)));
    settings.addResolver(chain);
    // Resolution and findModule use the chain unless told otherwise.
    settings.setDefaultResolver(chain.getName());

    // This replaces Ivy's default URL handler for the whole process; a missing password is sent as
    // an empty one.
    URLHandlerRegistry.setDefault(user.isPresent()
        ? new AuthenticatingURLHandler(user.get(), password.or(""))
        : new BasicURLHandler());
    return Ivy.newInstance(settings);
  }

  private static IBiblioResolver createResolver(String name, String url) {
    IBiblioResolver resolver = new IBiblioResolver();
    resolver.setName(name);
    // Maven layout: group dots become path separators under the root.
    resolver.setM2compatible(true);
    resolver.setRoot(url);
    return resolver;
  }

  /**
   * Sends the user and password (HTTP basic authentication) with each http(s) request.
   */
  private static final class AuthenticatingURLHandler extends BasicURLHandler {
    private final String _authorization;

    AuthenticatingURLHandler(String user, String password) {
      // For user "u" and password "p" the header value is "Basic dTpw".
      _authorization = "Basic " +
          BaseEncoding.base64().encode((user + ":" + password).getBytes(Charsets.UTF_8));
    }

    @Override
    protected URL normalizeToURL(URL url) throws IOException {
      // Non-HTTP URLs such as file: ones are returned unchanged; the "http" prefix also covers
      // https.
      if (!url.getProtocol().startsWith("http")) {
        return url;
      }
      // The URL is rebuilt around a handler that adds the header to each connection it opens.
      return new URL(null, super.normalizeToURL(url).toString(), new URLStreamHandler() {
        @Override
        protected URLConnection openConnection(URL target) throws IOException {
          // A fresh URL from the string uses the default protocol handler, so opening it does not
          // come back into this handler.
          URLConnection connection = new URL(target.toString()).openConnection();
          connection.setRequestProperty("Authorization", _authorization);
          return connection;
        }
      });
    }
  }
}
