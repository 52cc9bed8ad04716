package com.crashlytics.tools.android.onboard.dsl;

import com.crashlytics.reloc.com.google.common.base.Optional;
import com.crashlytics.reloc.com.google.common.collect.ImmutableList;

/**
 * A method call in Java source being edited. Nothing on the command line edits Java source, so
 * the tool has no implementation.
 */
public interface ModifiableMethodInvocation {

  Boolean addParameter(String parameter);

  void insertBefore(ImmutableList<String> statements);

  Optional<String> getParameter(Integer ordinal);

  Boolean isParameterSet(String parameter);

  Boolean removeParameter(String parameter);
}
