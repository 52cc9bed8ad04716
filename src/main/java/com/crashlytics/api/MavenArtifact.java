/*
 * Names the Maven repository, group id and artifact id for a kit's releases. The SerializedName
 * annotations map the hyphenated JSON keys onto these fields.
 */
package com.crashlytics.api;

import com.crashlytics.reloc.com.google.gson.annotations.SerializedName;

public class MavenArtifact
{
  @SerializedName("repository")
  public final String repository;

  @SerializedName("group-id")
  public final String groupId;

  @SerializedName("artifact-id")
  public final String artifactId;

  public MavenArtifact()
  {
    this(null, null, null);
  }

  public MavenArtifact(String aRepository, String aGroupId, String aArtifactId)
  {
    repository = aRepository;
    groupId = aGroupId;
    artifactId = aArtifactId;
  }
}
