/*
 * Declares the edits a Java class takes. Imports and fields are added, while calls, each
 * identified by a NestedMethodInvocation, are looked up, created, placed after another call,
 * replaced or deleted.
 */
package com.crashlytics.tools.android.onboard.dsl;

import com.crashlytics.reloc.com.google.common.base.Optional;
import com.crashlytics.reloc.com.google.common.collect.ImmutableList;
import com.crashlytics.tools.android.onboard.ClassType;

import java.util.List;

/**
 * A Java class being edited. Nothing on the command line edits Java source, so the tool has no
 * implementation.
 */
public interface ModifiableClass {

  void addFields(ImmutableList<String> fields);

  void addImports(ImmutableList<String> imports);

  /**
   * firstParameters are the parameters the new call begins with; createAfter also takes the call
   * it goes after.
   */
  ModifiableMethodInvocation create(NestedMethodInvocation invocation, List<String> firstParameters);

  ModifiableMethodInvocation createAfter(NestedMethodInvocation first, NestedMethodInvocation invocation,
      List<String> firstParameters);

  Boolean deleteMethodInvocation(NestedMethodInvocation invocation);

  void flagUpgrade();

  Optional<ModifiableMethodInvocation> get(NestedMethodInvocation invocation);

  ClassType getClassType();

  Optional<ModifiableMethodInvocation> replace(NestedMethodInvocation invocation,
      NestedMethodInvocation replaced, List<String> firstParameters);
}
