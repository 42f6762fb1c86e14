package com.torretro.dms.data;

/**
 * One audit log entry: the object (type D document, C document class, U user), the action, who
 * did it from where, the log level and details.
 */
public class AuditLogRecord {

	private final int objectId;
	private final String objectType;
	private final String action;
	private final String userName;
	private final String ipAddress;
	private final int logLevel;
	private final String details;

	public AuditLogRecord(int objectId, String objectType, String action, String userName, String ipAddress) {
		this(objectId, objectType, action, userName, ipAddress, 1);
	}

	public AuditLogRecord(int objectId, String objectType, String action, String userName, String ipAddress, int logLevel) {
		this(objectId, objectType, action, userName, ipAddress, logLevel, "");
	}

	public AuditLogRecord(int objectId, String objectType, String action, String userName, String ipAddress, int logLevel,
			String details) {
		this.objectId = objectId;
		this.objectType = objectType;
		this.action = action;
		this.userName = userName;
		this.ipAddress = ipAddress;
		this.logLevel = logLevel;
		this.details = details;
	}

	public int getObjectId() {
		return objectId;
	}

	public String getObjectType() {
		return objectType;
	}

	public String getAction() {
		return action;
	}

	public String getUserName() {
		return userName;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public int getLogLevel() {
		return logLevel;
	}

	public String getDetails() {
		return details;
	}
}
