package com.torretro.dms.dataaccess;

import com.torretro.dms.data.DocumentClass;
import com.torretro.dms.data.Hit;
import com.torretro.dms.data.IndexDefinition;
import com.torretro.dms.data.IndexFilter;
import com.torretro.dms.db.DBConnection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

/**
 * The hit list of a document class: its documents (current revisions, deleted ones left out)
 * filtered by the class's index filters (DocumentClass.getFilter, keyed by index column name),
 * the meta filters FROMDATE, TODATE, EXTENSION, CREATEDBY and a document id, sorted by
 * "<column><A|D>" where column is a meta column or "I" + an index column name.
 */
public class QueryIndices {

	private static final List<String> META_COLUMNS = Arrays.asList("CREATED", "CREATEDBY", "LENGTH", "REVISIONID", "HASNOTE");

	private String documentId = "";
	private Hashtable<String, String> metaFilters = new Hashtable<String, String>();
	private String sortFields = "";
	private DocumentClass documentClass;
	private int maxHits = 0;
	private int totalHits = 0;
	private ArrayList<Hit> hits = new ArrayList<Hit>();

	public QueryIndices() {
	}

	public void setDocumentId(String documentId) {
		this.documentId = documentId;
	}

	public void setMetaFilters(Hashtable<String, String> metaFilters) {
		this.metaFilters = metaFilters;
	}

	public void setSortFields(String sortFields) {
		this.sortFields = sortFields;
	}

	public void setDocumentClass(DocumentClass documentClass) {
		this.documentClass = documentClass;
	}

	/** The number of hits getHits answers at most, counted from the first (0 means all). */
	public void setMaxHits(int maxHits) {
		this.maxHits = maxHits;
	}

	public static boolean isMetaDataColumn(String column) {
		return META_COLUMNS.contains(column);
	}

	/** Runs the query: answers the first maxHits hits and counts all of them. */
	public ArrayList<Hit> getHits() throws Exception {
		ArrayList<IndexDefinition> indexes = documentClass.getIndexDefinitions();
		ArrayList<Object> params = new ArrayList<Object>();
		String from = " FROM DOCUMENTS D JOIN " + documentClass.getIndexTableName() + " X ON X.DOCUMENTID = D.DOCUMENTID AND X.REVISIONID = D.REVISIONID"
				+ " LEFT JOIN CHECKEDOUTOBJECTS C ON C.DOCUMENTID = D.DOCUMENTID"
				+ " WHERE D.CLASSID = ? AND D.STATUS <> ?" + filters(indexes, params);
		params.add(0, Hit.STATUS_DELETED);
		params.add(0, Integer.valueOf(documentClass.getClassId()));

		StringBuilder select = new StringBuilder("SELECT D.DOCUMENTID, D.REVISIONID, D.CREATEDBY, D.CREATED, D.LENGTH, D.EXTENSION, D.HASNOTE, C.USERNAME,"
				+ " (SELECT COUNT(*) FROM JOURNALNOTES J WHERE J.DOCUMENTID = D.DOCUMENTID AND J.ACTIVE = 'Y')");
		for (IndexDefinition indexDefinition : indexes) {
			select.append(", X.I").append(indexDefinition.getIndexColumnName());
		}
		hits = new ArrayList<Hit>();
		try (Connection con = DBConnection.getConnection()) {
			try (PreparedStatement ps = prepare(con, "SELECT COUNT(*)" + from, params); ResultSet rs = ps.executeQuery()) {
				rs.next();
				totalHits = rs.getInt(1);
			}
			try (PreparedStatement ps = prepare(con, select + from + orderBy(indexes), params)) {
				if (maxHits > 0) {
					ps.setMaxRows(maxHits);
				}
				try (ResultSet rs = ps.executeQuery()) {
					while (rs.next()) {
						Hit hit = new Hit();
						hit.objId = rs.getInt(1);
						hit.revnId = rs.getString(2);
						hit.createdBy = rs.getString(3);
						hit.created = rs.getString(4);
						hit.fileLength = rs.getLong(5);
						hit.ext = rs.getString(6) == null ? "" : rs.getString(6);
						hit.setProperties((byte) rs.getShort(7));
						hit.userName = rs.getString(8) == null ? "" : rs.getString(8);
						hit.hasNote = rs.getInt(9) > 0;
						for (int i = 0; i < indexes.size(); i++) {
							String value = rs.getString(10 + i);
							hit.userFields.add(value == null ? "" : value);
						}
						hits.add(hit);
					}
				}
			}
		}
		return hits;
	}

	/** The number of documents matching the query. */
	public int getTotalHits() {
		return totalHits;
	}

	/** The number of hits getHits answered. */
	public int getHitCount() {
		return hits.size();
	}

	public void close() {
		hits = new ArrayList<Hit>();
	}

	// the index, meta and document id conditions, their values appended to params
	private String filters(ArrayList<IndexDefinition> indexes, ArrayList<Object> params) {
		StringBuilder sql = new StringBuilder();
		Hashtable<String, IndexFilter> indexFilters = documentClass.getFilter();
		if (indexFilters != null) {
			for (IndexDefinition indexDefinition : indexes) {
				IndexFilter filter = indexFilters.get(indexDefinition.getIndexColumnName());
				if (filter != null && !isBlank(filter.getValue1())) {
					sql.append(" AND ").append(condition("X.I" + indexDefinition.getIndexColumnName(), indexDefinition.getIndexType(), filter, params));
				}
			}
		}
		if (!isBlank(metaFilters.get("FROMDATE"))) {
			sql.append(" AND DATE(D.CREATED) >= ?");
			params.add(toDate(metaFilters.get("FROMDATE")));
		}
		if (!isBlank(metaFilters.get("TODATE"))) {
			sql.append(" AND DATE(D.CREATED) <= ?");
			params.add(toDate(metaFilters.get("TODATE")));
		}
		if (!isBlank(metaFilters.get("EXTENSION"))) {
			sql.append(" AND UPPER(D.EXTENSION) = ?");
			params.add(metaFilters.get("EXTENSION").trim().toUpperCase());
		}
		if (!isBlank(metaFilters.get("CREATEDBY"))) {
			sql.append(" AND D.CREATEDBY = ?");
			params.add(metaFilters.get("CREATEDBY").trim().toUpperCase());
		}
		if (!isBlank(documentId)) {
			sql.append(" AND D.DOCUMENTID = ?");
			params.add(Integer.valueOf(documentId.trim()));
		}
		return sql.toString();
	}

	/**
	 * Operators as ExportDocumentWizard.getSQLFilter reads them: 1 =, 2 <>, 3 contains, 4 does not
	 * contain, 5 >, 6 <, 7 between value1 and value2, any other =. Date indexes ("D") compare
	 * DATE(column) except for 3 and 4.
	 */
	private static String condition(String column, String indexType, IndexFilter filter, ArrayList<Object> params) {
		byte operator = filter.getOperator();
		if (operator == 3 || operator == 4) {
			params.add("%" + filter.getValue1() + "%");
			return column + (operator == 3 ? " LIKE ?" : " NOT LIKE ?");
		}
		boolean date = "D".equals(indexType);
		String left = date ? "DATE(NULLIF(" + column + ", ''))" : column;
		params.add(date ? toDate(filter.getValue1()) : filter.getValue1());
		switch (operator) {
		case 2:
			return left + " <> ?";
		case 5:
			return left + " > ?";
		case 6:
			return left + " < ?";
		case 7:
			params.add(date ? toDate(filter.getValue2()) : filter.getValue2());
			return left + " BETWEEN ? AND ?";
		default:
			return left + " = ?";
		}
	}

	// the ORDER BY of sortFields; only a meta column or an index column of the class is taken
	private String orderBy(ArrayList<IndexDefinition> indexes) {
		String order = " ORDER BY ";
		if (sortFields != null && sortFields.length() > 1) {
			String column = sortFields.substring(0, sortFields.length() - 1);
			String direction = sortFields.endsWith("D") ? " DESC" : sortFields.endsWith("A") ? " ASC" : null;
			if (direction != null && isMetaDataColumn(column)) {
				order += "D." + column + direction + ", ";
			}
			else if (direction != null) {
				for (IndexDefinition indexDefinition : indexes) {
					if (column.equals("I" + indexDefinition.getIndexColumnName())) {
						order += "X." + column + direction + ", ";
					}
				}
			}
		}
		return order + "D.DOCUMENTID";
	}

	private static PreparedStatement prepare(Connection con, String sql, ArrayList<Object> params) throws Exception {
		PreparedStatement ps = con.prepareStatement(sql);
		for (int i = 0; i < params.size(); i++) {
			if (params.get(i) == null) {
				ps.setNull(i + 1, Types.VARCHAR);
			}
			else {
				ps.setObject(i + 1, params.get(i));
			}
		}
		return ps;
	}

	// dates come from the date picker as MM/dd/yyyy, or as stored (yyyy-MM-dd)
	private static java.sql.Date toDate(String value) {
		String text = value == null ? "" : value.trim();
		DateTimeFormatter format = DateTimeFormatter.ofPattern(text.indexOf('/') > 0 ? "M/d/yyyy" : "yyyy-M-d");
		return java.sql.Date.valueOf(LocalDate.parse(text, format));
	}

	private static boolean isBlank(String value) {
		return value == null || value.trim().length() == 0;
	}
}
