package com.torretro.dms.data;

/**
 * An event that sends a notification mail to the groups with rights on the object.
 */
public class NotificationEvent {
	private final String description;

	private NotificationEvent(String description) {
		this.description = description;
	}

	/**
	 * 2 document indexes edited, 4 document deleted.
	 */
	public static NotificationEvent getNotificationEvent(int eventId) {
		switch (eventId) {
		case 2:
			return new NotificationEvent("Document indexes edited");
		case 4:
			return new NotificationEvent("Document deleted");
		default:
			throw new IllegalArgumentException("Unknown notification event " + eventId);
		}
	}

	public String getDescription() {
		return description;
	}
}
