/*
 * Holds a token's secret, consumer key and id as read from JSON, and converts them into a
 * KitAccount.
 */
package com.crashlytics.api;

import com.crashlytics.reloc.com.google.common.collect.ImmutableMap;
import com.crashlytics.reloc.com.google.gson.annotations.SerializedName;

import java.util.Map;

public class TwitterToken {

  public final String secret;

  @SerializedName("consumer_key") public final String consumerKey;

  public final String id;

  public TwitterToken(String secret, String consumerKey, String id) {
    super();
    this.secret = secret;
    this.consumerKey = consumerKey;
    this.id = id;
  }

  public TwitterToken() {
    this(null, null, null);
  }

  /**
   * Puts secret and consumer_key under a single primary key set; Guava's ImmutableMap.of rejects
   * null values, so both must be set.
   */
  public KitAccount asKitAccount() {
    ImmutableMap<String, Map<String, String>> keys = ImmutableMap.of(
        "primary", ImmutableMap.of("secret", secret, "consumer_key", consumerKey)
    );
    return new KitAccount(id, keys);
  }
}
