/*
 * Represents an account's keys for a kit, grouped first by scope and then by key type. It can be
 * built from JSON text, from placeholder templates or from real key values. The public fromJson
 * parses with Gson and then checks the result against the required KeyNames with has, returning
 * absent when either step falls short. fromTemplate and fromKeys group KeyNames the same way, by
 * getScope and then getType, so accounts built either way can be compared with equals or queried
 * with getValue.
 */
package com.crashlytics.api;

import com.crashlytics.reloc.com.google.common.base.Optional;
import com.crashlytics.reloc.com.google.gson.Gson;
import com.crashlytics.reloc.com.google.gson.GsonBuilder;
import com.crashlytics.tools.android.DeveloperTools;
import com.crashlytics.tools.android.onboard.KeyName;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KitAccount
{
  public static final String PLACEHOLDER_KEY = "ENTER_YOUR_KEY_HERE";
  public static final String PLACEHOLDER_ACCOUNT = "YOUR_ACCOUNT";

  /**
   * Absent means the JSON gave no account or the account lacks a required key; both cases are
   * logged.
   */
  public static Optional<KitAccount> fromJson(String aKitAccountJson, List<KeyName> aRequiredAccountKeyNames)
  {
    KitAccount acct = KitAccount.fromJson(aKitAccountJson);

    if (acct == null)
    {
      DeveloperTools.logD("Crashlytics parsed a null kit account.");
      return Optional.absent();
    }

    if (!acct.has(aRequiredAccountKeyNames))
    {
      DeveloperTools.logD("Crashlytics found a kit with missing keys. [" + acct + " vs: " + aRequiredAccountKeyNames + "]");
      return Optional.absent();
    }

    return Optional.of(acct);
  }

  private static KitAccount fromJson(String aJson)
  {
    // Gson fills id and keys from the JSON fields of the same names.
    Gson gson = new GsonBuilder().create();

    return gson.fromJson(aJson,KitAccount.class);
  }

  public final String id;

  /**
   * The outer key is a KeyName scope, the inner key is a KeyName type, and the inner value is the
   * key itself.
   */
  public final Map<String,Map<String,String>> keys;

  /**
   * No-arg constructor, which lets Gson create the object before it sets the fields.
   */
  public KitAccount()
  {
    this(null,null);
  }
 
  public KitAccount(String aAccountId, Map<String, Map<String, String>> aKeys)
  {
    id = aAccountId;
    keys = aKeys;
  }

  /**
   * Returns true if this account object has keys for all the passed in keyNames. If aKeyNames
   * is empty, this will always return true since this object would contain a superset for
   * fields specified.
   * 
   * @param aKeyNames The list of KeyNames this one needs to have for a successful return of true.
   * @return True if this KitAccount has keys for all the passed in aKeyNames, otherwise false. 
   */
  public boolean has(List<KeyName> aKeyNames)
  {
    for (KeyName key : aKeyNames)
    {
      // A missing scope, or no keys at all, counts as missing keys.
      Map<String, String> scopedKeys = keys == null ? null : keys.get(key.getScope());
      if (scopedKeys == null || !scopedKeys.containsKey(key.getType()))
      {
        return false;
      }
    }

    return true;
  }

  public static KitAccount fromTemplate(List<KeyName> aAccountKeyNames)
  {
    return fromTemplate(aAccountKeyNames, PLACEHOLDER_ACCOUNT, PLACEHOLDER_KEY);
  }
  
  /**
   * Every KeyName gets aPlaceholderValue under its scope and type, so names with scope "s" and
   * types "a" and "b" give {"s": {"a": value, "b": value}}. An empty list gives an account with an
   * empty key map.
   */
  protected static KitAccount fromTemplate(List<KeyName> aAccountKeyNames, String aAccountId,
                                          String aPlaceholderValue)
  {
    Map<String,Map<String,String>> placeholderKeys = new HashMap<String, Map<String,String>>();
    
    for (final KeyName keyName : aAccountKeyNames)
    {
      String scope = keyName.getScope();
      Map<String, String> typesForScope = placeholderKeys.get(scope);
      if (typesForScope == null)
      {
        typesForScope = new HashMap<String, String>();
        placeholderKeys.put(scope, typesForScope);
      }
      
      // A repeated scope and type pair just writes the same placeholder again.
      typesForScope.put(keyName.getType(), aPlaceholderValue);
    }
    
    return new KitAccount(aAccountId, placeholderKeys);
  }
  
  public static KitAccount fromKeys(Map<KeyName,String> aAccountKeys)
  {
    return fromKeys(aAccountKeys, PLACEHOLDER_ACCOUNT);
  }
  
  /**
   * Groups the given values the same way as fromTemplate. If two entries share a scope and type,
   * the one iterated last keeps its value.
   */
  protected static KitAccount fromKeys(Map<KeyName,String> aAccountKeys, String aAccountId)
  {
    Map<String,Map<String,String>> keysByScope = new HashMap<String, Map<String,String>>();
    
    for (final Map.Entry<KeyName, String> entry : aAccountKeys.entrySet())
    {
      KeyName keyName = entry.getKey();
      String scope = keyName.getScope();
      Map<String, String> typesForScope = keysByScope.get(scope);
      if (typesForScope == null)
      {
        typesForScope = new HashMap<String, String>();
        keysByScope.put(scope, typesForScope);
      }
      
      typesForScope.put(keyName.getType(), entry.getValue());
    }
    
    return new KitAccount(aAccountId, keysByScope);
  }
  
  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null || getClass() != obj.getClass())
      return false;

    KitAccount that = (KitAccount) obj;

    // Two accounts are equal when both ids and both key maps are equal, with null matching only
    // null.
    if (id != null ? !id.equals(that.id) : that.id != null)
      return false;
    return keys != null ? keys.equals(that.keys) : that.keys == null;

  }

  @Override
  public int hashCode() {
    int result = id != null ? id.hashCode() : 0;
    result = 31 * result + (keys != null ? keys.hashCode() : 0);
    return result;
  }

  /**
   * Expects keys to be non-null. Returns absent when the scope is missing or its map has no value
   * for the type.
   */
  public Optional<String> getValue(KeyName keyName)
  {
    Map<String, String> keysByType = keys.get(keyName.getScope());
    if (keysByType == null) return Optional.<String>absent();
    return Optional.fromNullable(keysByType.get(keyName.getType()));
  }
}
