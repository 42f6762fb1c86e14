package com.torretro.dms.data;

/**
 * Which meta columns a user's hit lists show.
 */
public class MetaColumnPreferences {

	private boolean createdVisible;
	private boolean createdByVisible;
	private boolean fileSizeVisible;
	private boolean revisionIdVisible;

	public boolean isCreatedVisible() {
		return createdVisible;
	}

	public void setCreatedVisible(boolean createdVisible) {
		this.createdVisible = createdVisible;
	}

	public boolean isCreatedByVisible() {
		return createdByVisible;
	}

	public void setCreatedByVisible(boolean createdByVisible) {
		this.createdByVisible = createdByVisible;
	}

	public boolean isFileSizeVisible() {
		return fileSizeVisible;
	}

	public void setFileSizeVisible(boolean fileSizeVisible) {
		this.fileSizeVisible = fileSizeVisible;
	}

	public boolean isRevisionIdVisible() {
		return revisionIdVisible;
	}

	public void setRevisionIdVisible(boolean revisionIdVisible) {
		this.revisionIdVisible = revisionIdVisible;
	}
}
