package com.crashlytics.api;

import com.crashlytics.reloc.com.google.common.base.Optional;

import java.io.IOException;

public interface KitFeatureApi
{
  /**
   * Gets the features available for the passed in kit and object version.
   *
   * @param aKitIdentifier The kit identifier who's features should be fetched.
   * @param aKitVersion The Build Object version for the kit who's features should be fetched.
   * @return An optional KitFeaturesDetail that, if present, describes the features available for the
   * specified parameters.
   * @throws IOException
   */
  Optional<KitFeaturesDetail> getAvailableFeaturesForKit(String aKitIdentifier, String aKitVersion)
    throws IOException;
}
