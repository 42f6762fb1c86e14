package com.torretro.dms.data;

/**
 * One REVISIONHISTORY row: an action on a revision of a document, by whom and when.
 */
public class RevisionRecord {

	private String revisionId;
	private String userAction;
	private String dateTime;
	private String userName;

	public String getRevisionId() {
		return revisionId;
	}

	public void setRevisionId(String revisionId) {
		this.revisionId = revisionId;
	}

	public String getUserAction() {
		return userAction;
	}

	public void setUserAction(String userAction) {
		this.userAction = userAction;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
