/*
 * Represents a tester or invitee with server-supplied fields plus mutable selection state. The
 * selected flag starts from access being "enabled", any group lock forces the person to report as
 * selected, and listeners hear of each real change made through setSelected. The identifier is the
 * tester id when one exists, otherwise the email.
 */
package com.crashlytics.api.ota;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class Person implements DistributionSelectableItem {
  private static final String ACCEPTED = "accepted";
  private static final String ENABLED = "enabled";
  private static final String DELETION_STATUS_NOT_DELETED = "active";
  private static final String DELETION_STATUS_DELETED = "inactive";
  
  public final String testerId;
  
  public final String emailStatus;
  
  public final String invitationId;
  
  public final Date overallStatusModifiedAt;
  
  public final String email;
  
  public final List<PersonEvent> events;
  
  public final String name;
  
  public final String overallStatus;
  
  public final List<Device> devices;
  
  public final PersonInvitation invitation;

  public final List<PersonGroup> groups;

  /**
   * Access can change later through setAccess, but that does not update _selected.
   */
  private String _access; 

  public String deletionStatus;

  private boolean _selected; 

  /**
   * Insertion-ordered set: adding a group already held, by PersonGroup's equals, has no effect,
   * and any held group keeps the person locked.
   */
  private Set<PersonGroup> _lockedByGroups = new LinkedHashSet<PersonGroup>();
  
  /**
   * Copy-on-write lets a listener add or remove listeners during fireSelectionChanged without
   * ConcurrentModificationException; the loop sees a snapshot.
   */
  private final List<PersonListener> _listeners = new CopyOnWriteArrayList<PersonListener>();
  
  /**
   * An email-only person has access enabled, so it starts selected. With no tester id its
   * identifier is the email, and its empty name sorts it after named people in PersonComparator.
   */
  public Person(String email) {
    this(null,
         null,
         null,
         null,
         email,
         Collections.<PersonEvent>emptyList(),
         "",
         null,
         Collections.<Device>emptyList(),
         null,
         ENABLED,
         Collections.<PersonGroup>emptyList(), DELETION_STATUS_NOT_DELETED);
  }
  
  /**
   * The name is joined with one space; by string concatenation, a null part appears as "null".
   */
  public Person(String firstName, String lastName, String email) {
    this(null,
         null,
         null,
         null,
         email,
         Collections.<PersonEvent>emptyList(),
         firstName + " " + lastName,
         null,
         Collections.<Device>emptyList(),
         null,
         ENABLED,
         Collections.<PersonGroup>emptyList(), DELETION_STATUS_NOT_DELETED);
  }
  
  public Person(String testerId,
                String emailStatus,
                String invitationId,
                Date overallStatusModifiedAt,
                String email,
                List<PersonEvent> events,
                String name,
                String overallStatus,
                List<Device> devices,
                PersonInvitation invitation,
                String access,
                List<PersonGroup> groups,
                String deletionStatus) {
    this.testerId = testerId;
    this.emailStatus = emailStatus;
    this.invitationId = invitationId;
    this.overallStatusModifiedAt = overallStatusModifiedAt;
    this.email = email;
    // Events and devices are copied into unmodifiable lists, while groups are stored as given. A
    // null events or devices list throws NullPointerException here.
    this.events = Collections.unmodifiableList(new ArrayList<PersonEvent>(events));
    this.name = name;
    this.overallStatus = overallStatus;
    this.devices = Collections.unmodifiableList(new ArrayList<Device>(devices));
    this.invitation = invitation;
    this.groups = groups;
    this._access = access;
    this.deletionStatus = deletionStatus;

    // The selection is set from the access value once, at construction.
    _selected = isAccessEnabled();
  }

  public void addPersonListener(PersonListener listener) {
    if (listener == null) {
      throw new NullPointerException("Listener must not be null");
    }
    _listeners.add(listener);
  }

  public void removePersonListener(PersonListener listener) {
    if (listener == null) {
      throw new NullPointerException("Listener must not be null");
    }
    _listeners.remove(listener);
  }
  
  @Override
  public String getIdentifier() {
    return isTester() ? testerId : email;
  }
  
  public void addLockedByGroup(PersonGroup group) {
    if (group == null) {
      throw new NullPointerException("group must not be null");
    }
    _lockedByGroups.add(group);
  }

  public void removeLockedByGroup(PersonGroup group) {
    if (group == null) {
      throw new NullPointerException("group must not be null");
    }
    _lockedByGroups.remove(group);
  }

  @Override
  public boolean isExpandable() {
    // Expandable when there is at least one device or group; a null groups list would throw here.
    return !(devices.isEmpty() && groups.isEmpty());
  }
  
  public boolean isLocked() {
    return !_lockedByGroups.isEmpty();
  }

  @Override
  public boolean isSelected() {
    // A locked person reports selected even when _selected is false, and setSelected(false) does
    // not remove the lock.
    return _selected || isLocked();
  }

  /**
   * Listeners fire only when _selected actually changes; adding or removing a lock notifies no
   * one.
   */
  public void setSelected(boolean selected) {
    if (_selected != selected) {
      _selected = selected;
      fireSelectionChanged(_selected);
    }
  }

  public String getAccess() {
    return _access; 
  }

  /**
   * Only "inactive" counts as deleted, so null or any other status is treated as not deleted.
   */
  public boolean isDeleted() {
    return DELETION_STATUS_DELETED.equals(deletionStatus);
  }

  public void setAccess(String access) {
    if (access == null) {
      throw new NullPointerException("access must not be null");
    }
    _access = access;
  }

  @Override
  public boolean isTester() {
    return testerId != null;
  }

  @Override
  public boolean isGroup() {
    return false;
  }
  
  public boolean isAccessEnabled() {
    return ENABLED.equals(_access); 
  }

  public boolean isStatusAccepted() {
    return ACCEPTED.equals(overallStatus);
  }

  String getNameForComparison() {
    // Lowercases with the default locale; a null name becomes "", which the comparators sort last.
    return name == null ? "" : name.toLowerCase();
  }

  String getEmailForComparison() {
    return email == null ? "" : email.toLowerCase();
  }

  private void fireSelectionChanged(boolean selected) {
    for (PersonListener listener : _listeners) {
      listener.selectionChanged(this, selected);
    }
  }
}
