/*
 * Supplies the current user id, absent when no user is known.
 */
package com.crashlytics.api;

import com.crashlytics.reloc.com.google.common.base.Optional;

public abstract interface CurrentUserIdProvider
{
  public abstract Optional<String> getOptionalCurrentUserId();
}
