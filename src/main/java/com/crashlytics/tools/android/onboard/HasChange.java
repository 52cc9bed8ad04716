/*
 * Lets a change report a priority, with a helper that reduces many changes to the highest-ranking
 * one.
 */
package com.crashlytics.tools.android.onboard;

public interface HasChange {

  public enum ChangePriority {
    FORCED_UPGRADE,
    UPDATE,
    NEW,
    EMPTY;

    /**
     * Starts at EMPTY, so no changes yield EMPTY. Lower ordinals win, so UPDATE and NEW give
     * UPDATE.
     */
    public static ChangePriority getMax(Iterable<? extends HasChange> changes) {
      ChangePriority maxPriority = EMPTY;

      for (HasChange change : changes) {
        maxPriority = maxPriority.getMax(change.getPriority());
      }

      return maxPriority;
    }

    private ChangePriority getMax(ChangePriority other) {
      return this.compareTo(other) < 0 ? this : other;
    }
  }

  ChangePriority getPriority();

}
