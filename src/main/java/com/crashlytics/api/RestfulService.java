package com.crashlytics.api;

import com.crashlytics.reloc.com.google.common.base.Optional;
import com.crashlytics.reloc.org.json.simple.JSONAware;

import java.io.IOException;

/**
 * The Interface RestfulService.
 */
public interface RestfulService {

  /**
   * Gets the JSON at the url.
   *
   * @param <T> the generic type
   * @param url the url
   * @return the optional&lt; t&gt;
   * @throws IOException Signals that an I/O exception has occurred.
   * @throws AuthenticationException If the call requires authentication and the
   *           user is not authenticated
   */
  public <T extends JSONAware> Optional<T> get(String url)
      throws IOException, AuthenticationException;

  /**
   * Post.
   *
   * @param <T> the generic type
   * @param url the url
   * @return the optional&lt; t&gt;
   * @throws IOException Signals that an I/O exception has occurred.
   * @throws AuthenticationException If the call requires authentication and the
   *           user is not authenticated
   */
  public <T extends JSONAware> Optional<T> post(String url)
      throws IOException, AuthenticationException;
}
