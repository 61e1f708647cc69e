package com.evernote.note;

import java.util.Date;

import tiers.NoteAttributes;

/**
 * A note's reminder: its order in the reminder list (taskOrder), its due date and its completion date.
 * Each is null when unset.
 */
public class Reminder {
  private Date taskOrder;
  private Date dueDate;
  private Date completionDate;

  public Reminder() {
  }

  /** Reads the reminder fields of the note attributes; unset fields stay null. */
  public Reminder(NoteAttributes attrs) {
    if (attrs.isSetReminderOrder()) taskOrder = new Date(attrs.getReminderOrder());
    if (attrs.isSetReminderTime()) dueDate = new Date(attrs.getReminderTime());
    if (attrs.isSetReminderDoneTime()) completionDate = new Date(attrs.getReminderDoneTime());
  }

  public Date getTaskOrder() {
    return taskOrder;
  }

  public void setTaskOrder(Date taskOrder) {
    this.taskOrder = taskOrder;
  }

  public Date getDueDate() {
    return dueDate;
  }

  public void setDueDate(Date dueDate) {
    this.dueDate = dueDate;
  }

  public Date getCompletionDate() {
    return completionDate;
  }

  public void setCompletionDate(Date completionDate) {
    this.completionDate = completionDate;
  }

  /** A reminder is pending while it is in the reminder list and not yet done. */
  public boolean isPending() {
    return taskOrder != null && completionDate == null;
  }

  public boolean hasDate() {
    return dueDate != null;
  }
}
