/*
 * Single callback receiving a person and whether it is now selected.
 */
package com.crashlytics.api.ota;

public interface PersonListener {
  void selectionChanged(Person person, boolean personSelected);
}
