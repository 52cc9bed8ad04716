package com.crashlytics.api;

import com.crashlytics.reloc.com.google.common.base.Optional;

import java.io.File;
import java.io.IOException;

/**
 * The Crashlytics REST KitApi as far as kit information is concerned.
 */
public interface KitApi
{
  /**
   * Base URL used for kit requests unless another is configured.
   */
  static final public String DEFAULT_BASE_KIT_API_URL = "https://kits.crashlytics.com";

  /**
   * Get a list of all kits available.
   * 
   * @return An optional array of KitDetail objects describing the kits available.
   * @throws IOException
   */
  Optional<KitDetail[]> getAvailableKits() throws IOException;
  
  /**
   * Get all the details for the specified kit identifier.
   * 
   * @param aKitIdentifier
   * @throws IOException
   */
  Optional<KitDetail> getKitDetail(String aKitIdentifier) throws IOException;

  /**
   * Looks up one release of a kit. The result is absent when none is found.
   */
  Optional<KitRelease> getKitRelease(String aKitIdentifier, String aReleaseIdentifier) throws IOException;

  /**
   * Writes the release notes to the given file. The boolean reports whether the download
   * succeeded.
   */
  boolean downloadKitReleaseNotes(String aKitIdentifier, String aReleaseIdentifier, File aDestinationFile) throws IOException;

}
