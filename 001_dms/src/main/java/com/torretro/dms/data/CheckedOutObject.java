package com.torretro.dms.data;

/**
 * A CHECKEDOUTOBJECTS row: who holds a document's lock, on which revision, where and since when.
 */
public class CheckedOutObject {

	private int documentId;
	private String revisionId;
	private String className;
	private String userName;
	private String password;
	private String lockType;
	private String checkOutPath;
	private String checkOutDate;

	public int getDocumentId() {
		return documentId;
	}

	public void setDocumentId(int documentId) {
		this.documentId = documentId;
	}

	public String getRevisionId() {
		return revisionId;
	}

	public void setRevisionId(String revisionId) {
		this.revisionId = revisionId;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getLockType() {
		return lockType;
	}

	public void setLockType(String lockType) {
		this.lockType = lockType;
	}

	public String getCheckOutPath() {
		return checkOutPath;
	}

	public void setCheckOutPath(String checkOutPath) {
		this.checkOutPath = checkOutPath;
	}

	public String getCheckOutDate() {
		return checkOutDate;
	}

	public void setCheckOutDate(String checkOutDate) {
		this.checkOutDate = checkOutDate;
	}
}
