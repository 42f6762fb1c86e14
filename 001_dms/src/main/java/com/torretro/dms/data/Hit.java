package com.torretro.dms.data;

import java.util.ArrayList;

/**
 * One line of a hit list. userName is the lock holder ("" when not checked out); userFields
 * the index values in definition order.
 */
public class Hit {

	public static final String STATUS_DELETED = "D";
	public static final String STATUS_LOCKED = "L";

	/** Note flag bits (DOCUMENTS.HASNOTE). */
	public static final byte NOTE = 1, ANNOTATION = 2, ATTACHMENT = 4;

	public int objId;
	public String revnId;
	public String createdBy;
	public String created;
	public String userName = "";
	public String ext = "";
	public long fileLength;
	public boolean hasNote, hasAttachment, hasAnnotation;
	public ArrayList<String> userFields = new ArrayList<String>();

	private byte otherProperties;

	/** Sets hasNote, hasAnnotation and hasAttachment from the flag bits; keeps any other bit. */
	public void setProperties(byte properties) {
		hasNote = (properties & NOTE) != 0;
		hasAnnotation = (properties & ANNOTATION) != 0;
		hasAttachment = (properties & ATTACHMENT) != 0;
		otherProperties = (byte) (properties & ~(NOTE | ANNOTATION | ATTACHMENT));
	}

	public byte getProperties() {
		return (byte) (otherProperties | (hasNote ? NOTE : 0) | (hasAnnotation ? ANNOTATION : 0) | (hasAttachment ? ATTACHMENT : 0));
	}
}
