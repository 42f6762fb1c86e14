/*
 * Carries one user's list, checkout and window settings as plain strings, numeric ones such as
 * list size and window dimensions included, so any parsing or defaulting happens where they are
 * used. The hit-list column preferences are the only non-string member, and they start as an empty
 * object rather than null.
 */
package com.torretro.dms.data;

/**
 * A user's settings: page size of lists, checkout folder, document window and hit list columns.
 */
public class UserPreferences {

	private String userName;
	private String hitlistSize;
	private String checkOutPath;
	private String documentWindowAlign;
	private String documentWindowWidth;
	private String documentWindowHeight;
	/**
	 * Created here so getMetaPreferences returns an object before any setter runs;
	 * setMetaPreferences can still replace it, even with null.
	 */
	private MetaColumnPreferences metaPreferences = new MetaColumnPreferences();

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getHitlistSize() {
		return hitlistSize;
	}

	public void setHitlistSize(String hitlistSize) {
		this.hitlistSize = hitlistSize;
	}

	public String getCheckOutPath() {
		return checkOutPath;
	}

	public void setCheckOutPath(String checkOutPath) {
		this.checkOutPath = checkOutPath;
	}

	public String getDocumentWindowAlign() {
		return documentWindowAlign;
	}

	public void setDocumentWindowAlign(String documentWindowAlign) {
		this.documentWindowAlign = documentWindowAlign;
	}

	public String getDocumentWindowWidth() {
		return documentWindowWidth;
	}

	public void setDocumentWindowWidth(String documentWindowWidth) {
		this.documentWindowWidth = documentWindowWidth;
	}

	public String getDocumentWindowHeight() {
		return documentWindowHeight;
	}

	public void setDocumentWindowHeight(String documentWindowHeight) {
		this.documentWindowHeight = documentWindowHeight;
	}

	public MetaColumnPreferences getMetaPreferences() {
		return metaPreferences;
	}

	public void setMetaPreferences(MetaColumnPreferences metaPreferences) {
		this.metaPreferences = metaPreferences;
	}
}
