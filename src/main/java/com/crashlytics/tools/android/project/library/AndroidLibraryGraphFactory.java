// SKELETON: placeholder until the real class is written
package com.crashlytics.tools.android.project.library;

import com.crashlytics.reloc.com.google.common.base.Optional;
import com.crashlytics.reloc.org.apache.ivy.core.module.id.ModuleRevisionId;
import com.crashlytics.reloc.org.apache.ivy.core.report.ResolveReport;
import java.io.IOException;
import java.text.ParseException;
import java.util.Map;

public class AndroidLibraryGraphFactory {
  public static class DependencyException extends Exception { }
  public static ResolveReport getDefaultResolution(ModuleRevisionId[] modules) throws DependencyException, ParseException, IOException { throw new UnsupportedOperationException(); }
  public static ResolveReport getDefaultResolution(ModuleRevisionId[] modules, Optional<String> user, Optional<String> password, boolean b) throws DependencyException, ParseException, IOException { throw new UnsupportedOperationException(); }
  public static AndroidLibraryGraph getLibraries(ResolveReport report, ModuleRevisionId[] requested) throws DependencyException { throw new UnsupportedOperationException(); }
  public static Map<ModuleRevisionId, ModuleRevisionId> getOutOfDateModules(ModuleRevisionId[] modules) throws DependencyException { throw new UnsupportedOperationException(); }
  public static Map<ModuleRevisionId, ModuleRevisionId> getOutOfDateModules(ModuleRevisionId[] modules, Optional<String> user, Optional<String> password) throws DependencyException { throw new UnsupportedOperationException(); }
}
