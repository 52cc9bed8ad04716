/*
 * Read-only view of an entry that can be selected as a distribution recipient.
 */
package com.crashlytics.api.ota;

public interface DistributionSelectableItem {
  boolean isExpandable();
  boolean isSelected();
  boolean isTester();
  boolean isGroup();
  String getIdentifier();
}
