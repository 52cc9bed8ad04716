/*
 * Holds an invitation's numeric id, status text and modification date in final fields, filled by
 * PersonJsonTransform.
 */
package com.crashlytics.api.ota;

import java.util.Date;

public class PersonInvitation {
  public final long id;
  public final String status;
  public final Date modifiedAt;

  public PersonInvitation(long id, String status, Date modifiedAt) {
    this.id = id;
    this.status = status;
    this.modifiedAt = modifiedAt;
  }
}
