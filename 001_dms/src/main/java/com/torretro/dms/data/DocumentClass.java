package com.torretro.dms.data;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * A document class: its index table and index definitions (in SEQUENCE order), and the index
 * filters a hit list query applies, keyed by index column name.
 */
public class DocumentClass {

	private short classId;
	private String className;
	private String classDescription;
	private String indexTableName;
	private int indexId;
	private boolean revisionControlEnabled;
	private ArrayList<IndexDefinition> indexDefinitions = new ArrayList<IndexDefinition>();
	private Hashtable<String, IndexFilter> filter = new Hashtable<String, IndexFilter>();

	public short getClassId() {
		return classId;
	}

	public void setClassId(short classId) {
		this.classId = classId;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getClassDescription() {
		return classDescription;
	}

	public void setClassDescription(String classDescription) {
		this.classDescription = classDescription;
	}

	public String getIndexTableName() {
		return indexTableName;
	}

	public void setIndexTableName(String indexTableName) {
		this.indexTableName = indexTableName;
	}

	public int getIndexId() {
		return indexId;
	}

	public void setIndexId(int indexId) {
		this.indexId = indexId;
	}

	public boolean isRevisionControlEnabled() {
		return revisionControlEnabled;
	}

	public void setRevisionControlEnabled(boolean revisionControlEnabled) {
		this.revisionControlEnabled = revisionControlEnabled;
	}

	public ArrayList<IndexDefinition> getIndexDefinitions() {
		return indexDefinitions;
	}

	public Hashtable<String, IndexFilter> getFilter() {
		return filter;
	}

	public void setFilter(Hashtable<String, IndexFilter> filter) {
		this.filter = filter;
	}

	/**
	 * The display text (combo boxes and labels of the export wizard): the description, as the
	 * pages show a class, or the name when there is none.
	 */
	@Override
	public String toString() {
		return classDescription == null || classDescription.length() == 0 ? className : classDescription;
	}
}
