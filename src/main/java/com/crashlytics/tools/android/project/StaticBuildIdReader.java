package com.crashlytics.tools.android.project;

import java.io.IOException;

/**
 * {@link BuildIdReader} that always returns the same build ID.
 */
public class StaticBuildIdReader implements BuildIdReader {
  private final String _buildId;

  /**
   * Create a new reader which will always return the given build ID.
   * 
   * @param buildId Build ID to return
   */
  public StaticBuildIdReader(String buildId) {
    // Stored as given; null is accepted and returned unchanged.
    _buildId = buildId;
  }

  /**
   * Get the statically-defined build ID.
   */
  @Override
  public String getBuildId() throws IOException {
    return _buildId;
  }
}
