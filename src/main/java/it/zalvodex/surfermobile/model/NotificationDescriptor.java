/*
 * Holds one notification as Gson reads it from JSON and defines how notifications sort. Unread
 * ones come before read ones. Within each group, the older creation time comes first. Creation
 * time stays a JSON date string and is parsed on each comparison.
 */
package it.zalvodex.surfermobile.model;

import com.google.gson.annotations.SerializedName;

import it.zalvodex.surfermobile.ui.SurferUtils;

import java.io.Serializable;
import java.util.Date;

public class NotificationDescriptor implements Serializable, Comparable<NotificationDescriptor> {

	private static final long serialVersionUID = 1L;
	
	@SerializedName("CreationTime")
	public String creationTime;

	@SerializedName("Description")
	public String description;

	@SerializedName("FromID")
	public Integer fromId;

	@SerializedName("FromName")
	public String fromName;

	@SerializedName("ID")
	public Integer id;

	@SerializedName("IsNew")
	public boolean isNew;

	@SerializedName("IsRead")
	public boolean isRead;

	@SerializedName("Class")
	public String notificationClasses;

	@SerializedName("Severity")
	public Integer severity;

	@SerializedName("ToID")
	public Integer toId;

	@SerializedName("ToName")
	public String toName;

	/**
	 * Fixed severity codes: CRITICAL() returns 1, ERROR() 2, WARNING() 3 and INFORMATION() 10.
	 */
	public static class Severities {
		private static int critical = 1;
		private static int error = 2;
		private static int warning = 3;
		private static int information = 10;

		public static int CRITICAL() {
			return critical;
		}

		public static int ERROR() {
			return error;
		}

		public static int WARNING() {
			return warning;
		}

		public static int INFORMATION() {
			return information;
		}
	}

  @Override
  public int compareTo(NotificationDescriptor another) {
    // Read state decides first: this read and another unread gives 1, so unread entries move to
    // the front.
    if(isRead && ! another.isRead)
      return 1;
    else if(! isRead && another.isRead)
      return -1;
    // A null parse result becomes Long.MAX_VALUE, so an undated notification sorts after every
    // dated one in its group, and two undated ones compare equal.
    Date creationThis = SurferUtils.parseJsonDate(creationTime),
        creationAnother = SurferUtils.parseJsonDate(another.creationTime);
    long millisThis = creationThis != null? creationThis.getTime() : Long.MAX_VALUE,
        millisAnother = creationAnother != null? creationAnother.getTime() : Long.MAX_VALUE;
    // Compares the longs explicitly, since subtracting could overflow when one side is
    // Long.MAX_VALUE; e.g. 1000 against 2000 gives -1, so the older comes first.
    if(millisThis < millisAnother)
      return -1;
    else if(millisThis == millisAnother)
      return 0;
    else
      return 1;
  }
}
