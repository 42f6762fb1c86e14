package com.torretro.dms.data;

/**
 * A hotlink from one document class to another over a shared index column.
 */
public class DocumentClassLink {

	private int linkId;
	private int classId;
	private int linkedClassId;
	private String linkName;
	private String linkColumn;
	private String linkDescription;

	public int getLinkId() {
		return linkId;
	}

	public void setLinkId(int linkId) {
		this.linkId = linkId;
	}

	public int getClassId() {
		return classId;
	}

	public void setClassId(int classId) {
		this.classId = classId;
	}

	public int getLinkedClassId() {
		return linkedClassId;
	}

	public void setLinkedClassId(int linkedClassId) {
		this.linkedClassId = linkedClassId;
	}

	public String getLinkName() {
		return linkName;
	}

	public void setLinkName(String linkName) {
		this.linkName = linkName;
	}

	public String getLinkColumn() {
		return linkColumn;
	}

	public void setLinkColumn(String linkColumn) {
		this.linkColumn = linkColumn;
	}

	public String getLinkDescription() {
		return linkDescription;
	}

	public void setLinkDescription(String linkDescription) {
		this.linkDescription = linkDescription;
	}
}
