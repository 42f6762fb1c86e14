package com.torretro.dms.data;

/**
 * One index of a document class: column name (the index table column is "I" + it), display
 * name, type ("S" text, "N" number, "D" date stored as yyyy-MM-dd) and maximum length.
 */
public class IndexDefinition {

	private String indexColumnName;
	private String indexDisplayName;
	private String indexType;
	private int indexMaxLength;

	public String getIndexColumnName() {
		return indexColumnName;
	}

	public void setIndexColumnName(String indexColumnName) {
		this.indexColumnName = indexColumnName;
	}

	public String getIndexDisplayName() {
		return indexDisplayName;
	}

	public void setIndexDisplayName(String indexDisplayName) {
		this.indexDisplayName = indexDisplayName;
	}

	public String getIndexType() {
		return indexType;
	}

	public void setIndexType(String indexType) {
		this.indexType = indexType;
	}

	public int getIndexMaxLength() {
		return indexMaxLength;
	}

	public void setIndexMaxLength(int indexMaxLength) {
		this.indexMaxLength = indexMaxLength;
	}
}
