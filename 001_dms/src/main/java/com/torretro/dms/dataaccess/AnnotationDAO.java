/*
 * Maps ANNOTATIONS rows to Annotation objects and back through one lazily created shared instance,
 * and each query method opens and closes its own connection with try-with-resources. Insert and
 * update share setValues, which binds the thirteen columns from PAGEID to TEXT in a fixed order,
 * so each statement's own parameters must start at index 14.
 */
package com.torretro.dms.dataaccess;

import com.torretro.dms.data.Annotation;
import com.torretro.dms.db.DBConnection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * Reads and writes the annotations of document revisions.
 */
public class AnnotationDAO {

	private static AnnotationDAO instance;

	private AnnotationDAO() {
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized AnnotationDAO getInstance() {
		if (instance == null) {
			instance = new AnnotationDAO();
		}
		return instance;
	}

	/**
	 * The pages of the revision that hold annotations, ascending, always with page "0" first
	 * (the journal notes ride on it).
	 */
	public ArrayList<String> getPageIds(int documentId, String revisionId) throws Exception {
		ArrayList<String> pageIds = new ArrayList<String>();
		// Added before the query, and the query's PAGEID <> 0 keeps it from appearing twice; a
		// revision without annotations still yields ["0"].
		pageIds.add("0");
		try (Connection con = DBConnection.getConnection();
				PreparedStatement ps = con.prepareStatement("SELECT DISTINCT PAGEID FROM ANNOTATIONS WHERE DOCUMENTID = ? "
						+ "AND REVISIONID = ? AND PAGEID <> 0 ORDER BY PAGEID")) {
			ps.setInt(1, documentId);
			ps.setString(2, revisionId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					// Each page id becomes a string, e.g. pages 3 and 5 give ["0", "3", "5"].
					pageIds.add(String.valueOf(rs.getInt(1)));
				}
			}
		}
		return pageIds;
	}

	/**
	 * An empty where selects every annotation; otherwise the fragment goes after WHERE as given,
	 * with no parameters bound. CREATED comes back in the driver's string form.
	 */
	public ArrayList<Annotation> readAnnotations(String where) throws Exception {
		ArrayList<Annotation> annotations = new ArrayList<Annotation>();
		try (Connection con = DBConnection.getConnection();
				PreparedStatement ps = con.prepareStatement("SELECT * FROM ANNOTATIONS" + (where.length() > 0 ? " WHERE " + where : ""));
				ResultSet rs = ps.executeQuery()) {
			while (rs.next()) {
				Annotation annotation = new Annotation();
				annotation.setAnnotationId(rs.getInt("ANNOTATIONID"));
				annotation.setDocumentId(rs.getInt("DOCUMENTID"));
				annotation.setRevisionId(rs.getString("REVISIONID"));
				annotation.setPageId(rs.getInt("PAGEID"));
				annotation.setAnnotationType(rs.getInt("ANNOTATIONTYPE"));
				annotation.setAction(rs.getInt("ACTION"));
				annotation.setX1(rs.getInt("X1"));
				annotation.setY1(rs.getInt("Y1"));
				annotation.setX2(rs.getInt("X2"));
				annotation.setY2(rs.getInt("Y2"));
				annotation.setColorRed(rs.getInt("COLORRED"));
				annotation.setColorGreen(rs.getInt("COLORGREEN"));
				annotation.setColorBlue(rs.getInt("COLORBLUE"));
				annotation.setOpacity(rs.getInt("OPACITY"));
				annotation.setAcl(rs.getInt("ACL"));
				annotation.setText(rs.getString("TEXT"));
				annotation.setUserName(rs.getString("USERNAME"));
				annotation.setDate(rs.getString("CREATED"));
				annotations.add(annotation);
			}
		}
		return annotations;
	}

	/**
	 * Stores a new annotation; without a date it is stamped now.
	 */
	public void addAnnotation(Annotation annotation) throws Exception {
		try (Connection con = DBConnection.getConnection();
				PreparedStatement ps = con.prepareStatement("INSERT INTO ANNOTATIONS (PAGEID, ANNOTATIONTYPE, ACTION, X1, Y1, X2, Y2, "
						+ "COLORRED, COLORGREEN, COLORBLUE, OPACITY, ACL, TEXT, DOCUMENTID, REVISIONID, USERNAME, CREATED) "
						+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)")) {
			// setValues fills 1 to 13 and returns 14, so the i++ steps put DOCUMENTID at 14,
			// REVISIONID at 15 and USERNAME at 16, leaving i at 17 for CREATED.
			int i = setValues(ps, annotation);
			ps.setInt(i++, annotation.getDocumentId());
			ps.setString(i++, annotation.getRevisionId());
			ps.setString(i++, annotation.getUserName());
			String date = annotation.getDate();
			// A null, empty or blank date becomes the current time in Timestamp.toString form; any
			// other value is stored as given.
			ps.setString(i, date == null || date.trim().length() == 0 ? new Timestamp(System.currentTimeMillis()).toString() : date);
			ps.executeUpdate();
		}
	}

	/**
	 * Writes what the viewer may change; the document, revision, author and date stay.
	 */
	public void updateAnnotation(Annotation annotation) throws Exception {
		try (Connection con = DBConnection.getConnection();
				PreparedStatement ps = con.prepareStatement("UPDATE ANNOTATIONS SET PAGEID = ?, ANNOTATIONTYPE = ?, ACTION = ?, X1 = ?, "
						+ "Y1 = ?, X2 = ?, Y2 = ?, COLORRED = ?, COLORGREEN = ?, COLORBLUE = ?, OPACITY = ?, ACL = ?, TEXT = ? "
						+ "WHERE ANNOTATIONID = ? AND DOCUMENTID = ?")) {
			// Same 1 to 13 binding as the insert; 14 and 15 then feed the WHERE keys, so an id
			// that belongs to another document updates nothing.
			int i = setValues(ps, annotation);
			ps.setInt(i, annotation.getAnnotationId());
			ps.setInt(i + 1, annotation.getDocumentId());
			ps.executeUpdate();
		}
	}

	/**
	 * Matching on both keys means a mismatched document id deletes nothing, and no error is raised
	 * when no row matches.
	 */
	public void deleteAnnotation(int annotationId, int documentId) throws Exception {
		try (Connection con = DBConnection.getConnection();
				PreparedStatement ps = con.prepareStatement("DELETE FROM ANNOTATIONS WHERE ANNOTATIONID = ? AND DOCUMENTID = ?")) {
			ps.setInt(1, annotationId);
			ps.setInt(2, documentId);
			ps.executeUpdate();
		}
	}

	public int getAnnotationCount(int documentId, String revisionId) throws Exception {
		try (Connection con = DBConnection.getConnection();
				PreparedStatement ps = con.prepareStatement("SELECT COUNT(*) FROM ANNOTATIONS WHERE DOCUMENTID = ? AND REVISIONID = ?")) {
			ps.setInt(1, documentId);
			ps.setString(2, revisionId);
			try (ResultSet rs = ps.executeQuery()) {
				// COUNT(*) returns exactly one row, so the result of next() is not checked.
				rs.next();
				return rs.getInt(1);
			}
		}
	}

	// PAGEID .. TEXT as parameters 1-13; answers the next parameter index
	private static int setValues(PreparedStatement ps, Annotation annotation) throws Exception {
		// This order must match the column order of both the INSERT and the UPDATE; swapping two
		// entries stores values in the wrong columns.
		int[] values = { annotation.getPageId(), annotation.getAnnotationType(), annotation.getAction(), annotation.getX1(),
				annotation.getY1(), annotation.getX2(), annotation.getY2(), annotation.getColorRed(), annotation.getColorGreen(),
				annotation.getColorBlue(), annotation.getOpacity(), annotation.getAcl() };
		for (int i = 0; i < values.length; i++) {
			ps.setInt(i + 1, values[i]);
		}
		ps.setString(13, annotation.getText());
		// Fixed at 14 because the twelve ints plus TEXT fill exactly slots 1 to 13.
		return 14;
	}
}
