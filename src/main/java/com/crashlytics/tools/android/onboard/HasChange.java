package com.crashlytics.tools.android.onboard;

public interface HasChange {

  public enum ChangePriority {
    FORCED_UPGRADE,
    UPDATE,
    NEW,
    EMPTY;

    public static ChangePriority getMax(Iterable<? extends HasChange> changes) {
      // A lower ordinal means a higher priority. The result starts at EMPTY, which is also what an
      // empty iterable returns.
      ChangePriority returnType = EMPTY;

      for (HasChange change : changes) {
        returnType = returnType.getMax(change.getPriority());
      }

      return returnType;
    }

    private ChangePriority getMax(ChangePriority otherType) {
      // For example, NEW and UPDATE give UPDATE, because UPDATE comes earlier in the enum.
      return this.compareTo(otherType) < 0 ? this : otherType;
    }
  }

  ChangePriority getPriority();

}
