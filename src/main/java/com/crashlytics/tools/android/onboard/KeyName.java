/*
 * Immutable holder of a key's scope, type, display name and identifier.
 */
package com.crashlytics.tools.android.onboard;

public class KeyName {

  private final String _keyScope;
  private final String _keyType;
  private final String _prettyName;
  private final String _keyIdentifier;

  public KeyName(String scope, String type) {
    // Derives the display name with a space and the identifier with a dot: scope "a" and type "b"
    // give "a b" and "a.b".
    this(scope, type, scope + " " + type, scope + "." + type);
  }

  public KeyName(String scope, String type, String prettyName, String keyIdentifier) {
    _keyScope = scope;
    _keyType = type;
    _prettyName = prettyName;
    _keyIdentifier = keyIdentifier;
  }

  public String getScope() {
    return _keyScope;
  }

  public String getType() {
    return _keyType;
  }

  public String getPrettyName() {
    return _prettyName;
  }

  public String getKeyIdentifier() {
    return _keyIdentifier;
  }

}
