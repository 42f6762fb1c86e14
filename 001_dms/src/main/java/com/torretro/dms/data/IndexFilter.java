package com.torretro.dms.data;

/**
 * A filter on one index: operator 1 =, 2 <>, 3 like, 4 not like, 5 >, 6 <, 7 between value1
 * and value2.
 */
public class IndexFilter {

	private String indexName = "";
	private byte operator;
	private String value1 = "";
	private String value2 = "";

	public IndexFilter() {
	}

	public IndexFilter(String indexName, byte operator, String value1) {
		this.indexName = indexName;
		this.operator = operator;
		this.value1 = value1;
	}

	public IndexFilter(String indexName, byte operator, String value1, String value2) {
		this(indexName, operator, value1);
		this.value2 = value2;
	}

	public void setIndexName(String indexName) {
		this.indexName = indexName;
	}

	public byte getOperator() {
		return operator;
	}

	public void setOperator(byte operator) {
		this.operator = operator;
	}

	public String getValue1() {
		return value1;
	}

	public void setValue1(String value1) {
		this.value1 = value1;
	}

	public String getValue2() {
		return value2;
	}

	public void setValue2(String value2) {
		this.value2 = value2;
	}
}
