/*
 * Holds one organization's identity, keys, app count and enrollments, built either from values or
 * from a json-simple object. The JSON constructor sums the per-type app counts, converts the
 * enrollments through EnrollmentsJsonTransform, and defaults a missing sdk_organization flag to
 * false. Equality and hash code use only alias, API key and name, and enrollments are compared
 * separately with enrollmentsEqual.
 */
package com.crashlytics.api;

import com.crashlytics.reloc.com.google.common.base.Optional;
import com.crashlytics.reloc.org.json.simple.JSONObject;

import java.util.Collections;
import java.util.Map;

public class Organization
{
  public static final String ENROLLMENT_BETA_DISTRIBUTION = "beta_distribution";

  private final String _id;
  private final String _alias;
  private final String _name;
  private final String _apiKey;
  private final String _buildSecret;
  private final int    _appCount;
  private final boolean _sdkEnabled;

  private final Map<String, Object> _enrollments;

  public Organization(String aId, String aAlias, String aName, String aApiKey, int aAppCount, String aBuildSecret,
                      Map<String,Object> aEnrollments, boolean aSdkEnabled)
  {
    // Alias, name and API key must be non-empty; an empty one raises IllegalArgumentException
    // naming all three.
    if (aAlias.isEmpty() || aName.isEmpty() || aApiKey.isEmpty())
      throw new IllegalArgumentException("Unexpected empty parameter: " + aAlias + ", " + aName + ", " + aApiKey);

    _id           = aId;
    _alias        = aAlias;
    _name         = aName;
    _apiKey       = aApiKey;
    _appCount     = aAppCount;
    _buildSecret  = aBuildSecret;
    _enrollments  = aEnrollments;
    _sdkEnabled   = aSdkEnabled;
  }

  public Organization(JSONObject json)
  {
    // "apps_counts" must be present, because its values are summed.
    this ((String)json.get("id"), (String)json.get("alias"), (String)json.get("name"),
      (String)json.get("api_key"),
      calculateOrgAppCounts((JSONObject)json.get("apps_counts")),
      (String)json.get("build_secret"),
      new EnrollmentsJsonTransform().createEnrollmentsFrom((JSONObject)json.get("enrollments")),
          Optional.fromNullable((Boolean)json.get("sdk_organization")).or(false));
  }

  /**
   * Adds the int value of every entry, so {"a": 2, "b": 3} gives 5. Each value must be a Number.
   */
  private static int calculateOrgAppCounts(JSONObject appCountsJson)
  {
    int count = 0;
    for (Object val : appCountsJson.values())
    {
      Number nVal = (Number)val;
      count += nVal.intValue();
    }
    return count;
  }

  public String getAlias()        { return _alias; }
  public String getName()         { return _name; }
  public String getApiKey()       { return _apiKey; }
  public int    getAppCount()     { return _appCount; }
  public String getId()           { return _id; }
  public String getBuildSecret()  { return _buildSecret; }

  /**
   * Null enrollments match only a null argument; otherwise the maps are compared with Map.equals.
   */
  public boolean enrollmentsEqual(Map<String, Object> aEnrollments)
  {
    return (_enrollments == null) ? aEnrollments == null : _enrollments.equals(aEnrollments);
  }

  /**
   * Gets an unmodifiable map of the enrollments for this Organization.  The
   * keys of the returned map will either be the identifier for a field or
   * the identifier for a bucket.  If it specifies a bucket, the value will
   * be another Map&lt;String,Object&gt;.  Otherwise it will be the value for
   * the field.
   *
   * @return An unmodifiable map of the enrollments for this Organization.
   */
  public Map<String, Object> getEnrollments()
  {
    // Null stays null; otherwise callers get a read-only view of the stored map.
    return (_enrollments==null) ? null : Collections.unmodifiableMap(_enrollments);
  }

  public boolean isBetaDistibutionEnabled()
  {
    // Expects enrollments to be set. The value's text is parsed with Boolean.parseBoolean, so only
    // "true" in any letter case, or Boolean.TRUE, enables it. A missing entry gives false.
    Object enrollmentValue = _enrollments.get(ENROLLMENT_BETA_DISTRIBUTION);

    return (enrollmentValue == null) ? false : Boolean.parseBoolean(enrollmentValue.toString());
  }

  public boolean isSdkOrganization()
  {
    return _sdkEnabled;
  }

  /**
   * Uses the same three fields as equals, so equal organizations hash alike. Id, app count, build
   * secret and enrollments are ignored.
   */
  @Override
  public int hashCode()
  {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((_alias == null) ? 0 : _alias.hashCode());
    result = prime * result + ((_apiKey == null) ? 0 : _apiKey.hashCode());
    result = prime * result + ((_name == null) ? 0 : _name.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj) return true;
    if (obj == null) return false;
    if (getClass() != obj.getClass()) return false;

    Organization other = (Organization)obj;

    if (!_alias.equals(other._alias)) return false;
    if (!_apiKey.equals(other._apiKey)) return false;
    if (!_name.equals(other._name)) return false;

    return true;
  }

  @Override
  public String toString()
  {
    return _name;
  }
}
