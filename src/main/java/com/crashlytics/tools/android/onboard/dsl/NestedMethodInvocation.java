package com.crashlytics.tools.android.onboard.dsl;

/**
 * A method call on a class, made inside the enclosing method of the class being onboarded. Only
 * the class and method names are read.
 */
public class NestedMethodInvocation {

  public final String className;
  public final String methodName;

  public NestedMethodInvocation(String className, String fullyQualifiedClassName, String methodName,
      String enclosingMethod) {
    this.className = className;
    this.methodName = methodName;
  }
}
