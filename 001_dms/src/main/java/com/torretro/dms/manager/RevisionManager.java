/*
 * Runs each revision operation as one transaction on its own connection, rolling back on any
 * failure so DOCUMENTS.STATUS, CHECKEDOUTOBJECTS and REVISIONHISTORY change together. checkOut
 * refuses a document whose STATUS is not active through a conditional update. The private release
 * method deletes the checkout row and turns a locked status back to active; cancelCheckOut and
 * checkIn both call it. checkIn writes the new revision with storeRevision, which also inserts the
 * index row through IndexRecordManager, and then points DOCUMENTS at that revision. storeRevision
 * and addHistory work on the caller's connection and never commit.
 */
package com.torretro.dms.manager;

import com.torretro.dms.data.CheckedOutObject;
import com.torretro.dms.data.DocumentClass;
import com.torretro.dms.data.Hit;
import com.torretro.dms.data.RevisionRecord;
import com.torretro.dms.db.DBConnection;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Check-out, cancel and check-in of documents under revision control, and their revision
 * history (REVISIONHISTORY).
 */
public class RevisionManager {

	/**
	 * The state of a document free to check out; the locked value comes from Hit.STATUS_LOCKED.
	 */
	private static final String STATUS_ACTIVE = "A";

	/**
	 * Locks the document for the user and records the checkout. Answers the checked-out file name
	 * ("<docId>_<rev>.<ext>"), or "" when the document is not free to check out.
	 */
	public String checkOut(CheckedOutObject checkedOutObject) throws Exception {
		int documentId = checkedOutObject.getDocumentId();
		String revisionId = checkedOutObject.getRevisionId();
		String className = null, ext = null;
		try (Connection con = DBConnection.getConnection()) {
			// Auto-commit is off so the lock, the checkout row and the history row are committed
			// or rolled back as one.
			con.setAutoCommit(false);
			try {
				try (PreparedStatement ps = con.prepareStatement("SELECT C.CLASSNAME, D.EXTENSION, D.REVISIONID FROM DOCUMENTS D, DOCUMENTCLASSES C WHERE D.DOCUMENTID = ? AND C.CLASSID = D.CLASSID")) {
					ps.setInt(1, documentId);
					try (ResultSet rs = ps.executeQuery()) {
						if (!rs.next()) {
							con.rollback();
							return "";
						}
						className = rs.getString(1);
						ext = rs.getString(2);
						// An empty or null revision means the document's current revision, taken
						// from DOCUMENTS.REVISIONID.
						if (revisionId == null || revisionId.length() == 0) {
							revisionId = rs.getString(3);
						}
					}
				}
				// The update changes a row only when STATUS is still active, so a document already
				// locked, or in any other status, updates no row and is refused.
				try (PreparedStatement ps = con.prepareStatement("UPDATE DOCUMENTS SET STATUS = ? WHERE DOCUMENTID = ? AND STATUS = ?")) {
					ps.setString(1, Hit.STATUS_LOCKED);
					ps.setInt(2, documentId);
					ps.setString(3, STATUS_ACTIVE);
					if (ps.executeUpdate() == 0) {
						con.rollback();
						return "";
					}
				}
				try (PreparedStatement ps = con.prepareStatement("INSERT INTO CHECKEDOUTOBJECTS (DOCUMENTID, REVISIONID, CLASSNAME, USERNAME, PASSWORD, LOCKTYPE, CHECKOUTPATH) VALUES (?, ?, ?, ?, ?, ?, ?)")) {
					ps.setInt(1, documentId);
					ps.setString(2, revisionId);
					ps.setString(3, className);
					// The user name is stored upper-cased, as addHistory stores it.
					ps.setString(4, upper(checkedOutObject.getUserName()));
					ps.setString(5, checkedOutObject.getPassword());
					ps.setString(6, checkedOutObject.getLockType());
					ps.setString(7, checkedOutObject.getCheckOutPath());
					ps.executeUpdate();
				}
				addHistory(con, documentId, revisionId, "Checked out", checkedOutObject.getUserName());
				con.commit();
			}
			catch (Exception e) {
				con.rollback();
				throw e;
			}
		}
		// For document 42, revision "1.0" and extension "PDF" this gives "42_1.0.PDF".
		return documentId + "_" + revisionId + "." + ext;
	}

	/** Releases the document's checkout, whoever holds it. */
	public void cancelCheckOut(CheckedOutObject checkedOutObject) throws Exception {
		int documentId = checkedOutObject.getDocumentId();
		try (Connection con = DBConnection.getConnection()) {
			con.setAutoCommit(false);
			try {
				String revisionId = null;
				// The revision is read before release deletes the checkout row, so the history row
				// names the revision that was checked out.
				try (PreparedStatement ps = con.prepareStatement("SELECT REVISIONID FROM CHECKEDOUTOBJECTS WHERE DOCUMENTID = ?")) {
					ps.setInt(1, documentId);
					try (ResultSet rs = ps.executeQuery()) {
						if (rs.next()) {
							revisionId = rs.getString(1);
						}
					}
				}
				// Runs even when no checkout row exists, so a locked status is still set back to
				// active; only the history row is skipped then.
				release(con, documentId);
				if (revisionId != null) {
					addHistory(con, documentId, revisionId, "Checkout cancelled", checkedOutObject.getUserName());
				}
				con.commit();
			}
			catch (Exception e) {
				con.rollback();
				throw e;
			}
		}
	}

	/**
	 * Stores the file as the revision one tenth after the handed one ("1.0" gives "1.1"; a major
	 * check-in is handed floor + 0.9, so "1.9" gives "2.0"), with its index row (keyed by column
	 * name), makes it the current revision and releases the lock.
	 */
	public void checkIn(CheckedOutObject checkedOutObject, DocumentClass documentClass, Hashtable<String, String> indexRecord, File file, String comments, String ext, String user) throws Exception {
		int documentId = checkedOutObject.getDocumentId();
		String extension = ext == null ? "" : ext.toUpperCase();
		// BigDecimal avoids binary fractions: "1.0" gives "1.1", "1.9" gives "2.0", and "1.25"
		// gives 1.35, rounded HALF_UP to "1.4". A revision id that is not a number throws before
		// any connection is opened.
		String revisionId = new BigDecimal(checkedOutObject.getRevisionId().trim()).add(new BigDecimal("0.1")).setScale(1, RoundingMode.HALF_UP).toPlainString();
		try (Connection con = DBConnection.getConnection()) {
			con.setAutoCommit(false);
			try {
				// The revision is stored before DOCUMENTS is pointed at it; if the insert fails,
				// for example because the revision already exists, the rollback leaves the lock
				// and checkout row in place.
				storeRevision(con, documentClass, documentId, revisionId, indexRecord, file, comments, extension);
				try (PreparedStatement ps = con.prepareStatement("UPDATE DOCUMENTS SET REVISIONID = ?, LENGTH = ?, EXTENSION = ? WHERE DOCUMENTID = ?")) {
					ps.setString(1, revisionId);
					// DOCUMENTS.LENGTH and the revision's own LENGTH both come from file.length().
					ps.setLong(2, file.length());
					ps.setString(3, extension);
					ps.setInt(4, documentId);
					ps.executeUpdate();
				}
				release(con, documentId);
				addHistory(con, documentId, revisionId, "Checked in", user);
				con.commit();
			}
			catch (Exception e) {
				con.rollback();
				throw e;
			}
		}
	}

	/** The REVISIONHISTORY rows of a document, oldest first. */
	public ArrayList<RevisionRecord> getRevisionHistory(int documentId) throws Exception {
		ArrayList<RevisionRecord> records = new ArrayList<RevisionRecord>();
		try (Connection con = DBConnection.getConnection();
				PreparedStatement ps = con.prepareStatement("SELECT REVISIONID, USERACTION, DATETIME, USERNAME FROM REVISIONHISTORY WHERE DOCUMENTID = ? ORDER BY ID")) {
			ps.setInt(1, documentId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					RevisionRecord record = new RevisionRecord();
					record.setRevisionId(rs.getString(1));
					record.setUserAction(rs.getString(2));
					record.setDateTime(rs.getString(3));
					record.setUserName(rs.getString(4));
					records.add(record);
				}
			}
		}
		return records;
	}

	/**
	 * Deletes every checkout row of the document, with no check of who holds it, then resets
	 * STATUS only when it is locked, leaving any other status as it is.
	 */
	private void release(Connection con, int documentId) throws Exception {
		try (PreparedStatement ps = con.prepareStatement("DELETE FROM CHECKEDOUTOBJECTS WHERE DOCUMENTID = ?")) {
			ps.setInt(1, documentId);
			ps.executeUpdate();
		}
		try (PreparedStatement ps = con.prepareStatement("UPDATE DOCUMENTS SET STATUS = ? WHERE DOCUMENTID = ? AND STATUS = ?")) {
			ps.setString(1, STATUS_ACTIVE);
			ps.setInt(2, documentId);
			ps.setString(3, Hit.STATUS_LOCKED);
			ps.executeUpdate();
		}
	}

	/** Stores a revision's content and its index row on the caller's connection (also ImportObjectArchiver). */
	public static void storeRevision(Connection con, DocumentClass documentClass, int documentId, String revisionId, Hashtable<String, String> indexRecord,
			File file, String comments, String extension) throws Exception {
		// The content is streamed from the file with file.length() as its declared length; the
		// stream is closed once the insert has run.
		try (PreparedStatement ps = con.prepareStatement("INSERT INTO DOCUMENTREVISIONS (DOCUMENTID, REVISIONID, CONTENT, LENGTH, EXTENSION, COMMENTS) VALUES (?, ?, ?, ?, ?, ?)");
				InputStream in = new FileInputStream(file)) {
			ps.setInt(1, documentId);
			ps.setString(2, revisionId);
			ps.setBinaryStream(3, in, file.length());
			ps.setLong(4, file.length());
			ps.setString(5, extension);
			ps.setString(6, comments);
			ps.executeUpdate();
		}
		// The index row goes in on the same connection, so it belongs to the caller's transaction
		// and rolls back with the revision.
		IndexRecordManager.insertIndexRecord(con, documentClass, documentId, revisionId, indexRecord);
	}

	/** Writes a REVISIONHISTORY row on the caller's connection (also ImportObjectArchiver). */
	public static void addHistory(Connection con, int documentId, String revisionId, String action, String user) throws Exception {
		try (PreparedStatement ps = con.prepareStatement("INSERT INTO REVISIONHISTORY (DOCUMENTID, REVISIONID, USERACTION, USERNAME) VALUES (?, ?, ?, ?)")) {
			ps.setInt(1, documentId);
			ps.setString(2, revisionId);
			ps.setString(3, action);
			// A null user stays null; any other is upper-cased.
			ps.setString(4, upper(user));
			ps.executeUpdate();
		}
	}

	private static String upper(String name) {
		return name == null ? null : name.toUpperCase();
	}
}
