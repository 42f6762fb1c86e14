package com.torretro.dms.data;

/**
 * A DOCUMENTS row: the document's class, current revision, status (Hit.STATUS_*, "A" active),
 * creation, length, extension and note flags (a bit set, see Hit.getProperties).
 */
public class Document {

	private int documentId;
	private int classId;
	private String revisionId;
	private String status;
	private String created;
	private String createdBy;
	private long length;
	private String extension;
	private byte hasNote;

	public int getDocumentId() {
		return documentId;
	}

	public void setDocumentId(int documentId) {
		this.documentId = documentId;
	}

	public int getClassId() {
		return classId;
	}

	public void setClassId(int classId) {
		this.classId = classId;
	}

	public String getRevisionId() {
		return revisionId;
	}

	public void setRevisionId(String revisionId) {
		this.revisionId = revisionId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCreated() {
		return created;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public long getLength() {
		return length;
	}

	public void setLength(long length) {
		this.length = length;
	}

	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public byte getHasNote() {
		return hasNote;
	}

	public void setHasNote(byte hasNote) {
		this.hasNote = hasNote;
	}
}
