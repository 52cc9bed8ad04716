/*
 * Represents a signed-in user with an id, email, name, a Fabric-account flag, and a token that is
 * either a legacy string or an OAuth token. The static create methods return null when any
 * required field is missing. The private constructors reject an empty email and, for string
 * tokens, an empty token. Equality compares email and token, with the token compared through
 * TokenWrapper.
 */
package com.crashlytics.api;

import com.crashlytics.api.net.auth.OAuthClient;

/**
 * VO representing the user's authentication credentials, holding either a
 * legacy string token or an {@link OAuthClient.Token }.
 * 
 */
public class User {

  private final String _id;
  private final String _email;
  private final String _name;
  /**
   * Wraps either token type so that both constructors fill one field; equality and hashing
   * delegate to the wrapped token.
   */
  private final TokenWrapper<?> _token;
  private final boolean _fabricAccount;

  /**
   * A type-safe wrapper around a token
   *
   * @param <T> a type that implements toString
   */
  public class TokenWrapper<T> {
    public T token;

    public TokenWrapper(T token) {
      this.token = token;
    }

    @Override
    public int hashCode() {
      // Expects a non-null token; the create methods ensure this for every wrapper a User builds.
      return token.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
      return obj instanceof TokenWrapper && token.equals(((TokenWrapper<?>) obj).token);
    }
  }

  /**
   * Returns null rather than throwing when any of id, email, name or token is null; the
   * constructor then throws on an empty email.
   */
  public static User create(String id, String email, String name, OAuthClient.Token token, boolean fabricAccount) {
    if (id == null || email == null || name == null || token == null) {
      return null;
    }
    return new User(id, email, name, token, fabricAccount);
  }

  public static User create(String id, String email, String name, String token, boolean fabricAccount) {
    if (id == null || email == null || name == null || token == null) {
      return null;
    }
    return new User(id, email, name, token, fabricAccount);
  }

  private User(String id, String email, String name, String token, boolean fabricAccount) {
    // An empty string token is rejected here, while the OAuth constructor checks only the email.
    if (email.isEmpty() || token.isEmpty()) {
      throw new IllegalArgumentException("Unexpected empty value: " + email + ", " + token);
    }
    this._id = id;
    this._email = email;
    this._name = name;
    this._token = new TokenWrapper<>(token);
    this._fabricAccount = fabricAccount;
  }

  private User(String id, String email, String name, OAuthClient.Token token, boolean fabricAccount) {
    if (email.isEmpty()) {
      throw new IllegalArgumentException("Unexpected empty value: " + email);
    }
    this._id = id;
    this._email = email;
    this._name = name;
    this._token = new TokenWrapper<>(token);
    this._fabricAccount = fabricAccount;
  }

  public String getId() {
    return _id;
  }

  public String getEmail() {
    return _email;
  }

  public String getName() {
    return _name;
  }

  public TokenWrapper<?> getToken() {
    return _token;
  }

  public boolean isFabricAccount() {
    return _fabricAccount;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((_email == null) ? 0 : _email.hashCode());
    result = prime * result + ((_name == null) ? 0 : _name.hashCode());
    // TokenWrapper compares the tokens it holds, so users with equal tokens match.
    result = prime * result + ((_token == null) ? 0 : _token.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    User other = (User) obj;
    // Name, id and the Fabric flag are ignored, so two users with the same email and token are
    // equal.
    return _email.equals(other._email) && _token.equals(other._token);
  }

  @Override
  public String toString() {
    return _email; 
  }
  
}
