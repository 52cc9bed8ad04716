package com.crashlytics.tools.android.onboard;

/**
 * Describes a documentation resource.
 */
public class DocumentationDescriptor {
  /**
   * All fields are public and final, so a descriptor cannot be changed after it is built.
   */
  public final String title;
  public final String body;
  public final String linkTitle;
  public final String link;

  /**
   * Constructs documentation descriptor.
   *
   * @param title Title for the documentation resource.
   * @param body Body for the documentation resource.
   * @param linkTitle Title for the link to the docs.
   * @param link Link to the docs.
   */
  public DocumentationDescriptor(String title, String body, String linkTitle, String link) {
    this.title = title;
    this.body = body;
    this.linkTitle = linkTitle;
    this.link = link;
  }
}
