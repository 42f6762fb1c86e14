/*
 * Checks QueryIndices, which searches a document class's index table using index filters, metadata
 * filters, a sort string and a hit limit. setUp makes class 60 with a name index and a due index,
 * and uploads four documents whose due dates use two formats. It then marks "delta" deleted, so
 * every query must leave that document out. names runs one query and answers the NAME value of
 * each hit, in order.
 */
package com.torretro.dms.dataaccess;

import static org.junit.jupiter.api.Assertions.*;

import com.torretro.dms.TestDatabase;
import com.torretro.dms.archiver.ImportObjectArchiver;
import com.torretro.dms.data.DocumentClass;
import com.torretro.dms.data.Hit;
import com.torretro.dms.data.IndexFilter;
import com.torretro.dms.db.DBConnection;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class QueryIndicesTest {

	@BeforeAll
	static void setUp() throws Exception {
		TestDatabase.setUp();
		try (Connection con = DBConnection.getConnection(); Statement st = con.createStatement()) {
			st.executeUpdate("INSERT INTO DOCUMENTCLASSES VALUES (60, 'QITEST', 'Query test', 'QITESTINDEX', 60, 'Y', 'Y')");
			st.executeUpdate("INSERT INTO INDEXDEFINITIONS VALUES (60, 1, 'NAME', 'Name', 'S', 50), (60, 2, 'DUE', 'Due', 'D', 10)");
			st.executeUpdate("CREATE TABLE QITESTINDEX (DOCUMENTID INT, REVISIONID VARCHAR(10), INAME VARCHAR(50), IDUE VARCHAR(50))");
		}
		// beta's due date uses the MM/DD/YYYY form while the others use ISO dates; the date
		// filters below must match both.
		upload("beta", "02/20/2026", "pdf");
		upload("alpha", "2026-01-10", "txt");
		upload("gamma", "2026-03-30", "txt");
		int deleted = upload("delta", "2026-01-15", "txt");
		try (Connection con = DBConnection.getConnection(); Statement st = con.createStatement()) {
			st.executeUpdate("UPDATE DOCUMENTS SET STATUS = 'D' WHERE DOCUMENTID = " + deleted);
		}
	}

	/**
	 * Each file holds its own name as content, so its length equals the name's length, which the
	 * LENGTH sort test depends on.
	 */
	private static int upload(String name, String due, String ext) throws Exception {
		Hashtable<String, String> index = new Hashtable<String, String>();
		index.put("NAME", name);
		index.put("DUE", due);
		File file = File.createTempFile("qitest", "." + ext);
		Files.write(file.toPath(), name.getBytes());
		return new ImportObjectArchiver().uploadDocument(documentClass(), 0, "1.0", index, file, "", ext, "admin");
	}

	private static DocumentClass documentClass() throws Exception {
		return DocumentClassDAO.getInstance().readDocumentClassById(60);
	}

	private static List<String> names(String sort, String meta, String metaValue, Hashtable<String, IndexFilter> filter) throws Exception {
		DocumentClass dc = documentClass();
		dc.setFilter(filter);
		Hashtable<String, String> metaFilters = new Hashtable<String, String>();
		// All four metadata keys are always put, with an empty value for every key except the
		// chosen one.
		for (String key : new String[] { "FROMDATE", "TODATE", "EXTENSION", "CREATEDBY" }) {
			metaFilters.put(key, key.equals(meta) ? metaValue : "");
		}
		QueryIndices qi = new QueryIndices();
		qi.setMetaFilters(metaFilters);
		qi.setSortFields(sort);
		qi.setDocumentClass(dc);
		qi.setMaxHits(25);
		List<String> names = new ArrayList<String>();
		for (Hit hit : qi.getHits()) {
			names.add(hit.userFields.get(0));
		}
		// The limit is 25 and there are at most three live documents, so the total must equal the
		// number of hits returned.
		assertEquals(names.size(), qi.getTotalHits());
		qi.close();
		return names;
	}

	/** The filters of one index, or of none. */
	private static Hashtable<String, IndexFilter> f(String index, int operator, String value, String... value2) {
		Hashtable<String, IndexFilter> filter = new Hashtable<String, IndexFilter>();
		// With a null index nothing is put, so the class is queried unfiltered. With no value2
		// argument, the second value is empty.
		if (index != null) {
			filter.put(index, new IndexFilter(index, (byte) operator, value, value2.length > 0 ? value2[0] : ""));
		}
		return filter;
	}

	@Test
	void indexFiltersApplyTheirOperatorsAndLeaveDeletedDocumentsOut() throws Exception {
		assertEquals(List.of("alpha", "beta", "gamma"), names("INAMEA", null, null, f(null, 0, null)));
		// Operator numbers are passed through as bytes, and the expected names show their effect.
		// For example, 3 with "mm" keeps only gamma, and 2 with "beta" drops only beta.
		assertEquals(List.of("gamma"), names("", null, null, f("NAME", 3, "mm")));
		assertEquals(List.of("alpha", "gamma"), names("INAMEA", null, null, f("NAME", 2, "beta")));
		// Operator 5 with "02/01/2026" keeps the documents due later than 2026-02-01: beta (given
		// as 02/20/2026) and gamma (2026-03-30).
		assertEquals(List.of("beta", "gamma"), names("INAMEA", null, null, f("DUE", 5, "02/01/2026")));
		assertEquals(List.of("alpha"), names("", null, null, f("DUE", 1, "2026-01-10")));
		// Operator 7 takes two values and keeps alpha (2026-01-10) and beta (2026-02-20). So a
		// date equal to the upper bound counts, and the two bounds may use different date forms.
		assertEquals(List.of("alpha", "beta"), names("INAMEA", null, null, f("DUE", 7, "01/01/2026", "2026-02-20")));
		assertEquals(List.of("beta"), names("", null, null, f("NAME", 7, "b", "c")));
		// A blank value filters nothing out.
		assertEquals(List.of("alpha", "beta", "gamma"), names("INAMEA", null, null, f("NAME", 1, " ")));
	}

	@Test
	void metaFiltersSelectByExtensionCreatorAndCreationDate() throws Exception {
		assertEquals(List.of("beta"), names("", "EXTENSION", "pdf", f(null, 0, null)));
		assertEquals(3, names("", "CREATEDBY", "admin", f(null, 0, null)).size());
		assertEquals(List.of(), names("", "CREATEDBY", "NOBODY", f(null, 0, null)));
		// All documents were created during the test run, so a FROMDATE in 2099 finds none and a
		// TODATE in 2099 finds all three.
		assertEquals(List.of(), names("", "FROMDATE", "01/01/2099", f(null, 0, null)));
		assertEquals(3, names("", "TODATE", "01/01/2099", f(null, 0, null)).size());
	}

	@Test
	void hitsAreSortedByAKnownColumnAndCutAtMaxHits() throws Exception {
		assertEquals(List.of("gamma", "beta", "alpha"), names("INAMED", null, null, f(null, 0, null)));
		assertEquals(List.of("gamma", "beta", "alpha"), names("IDUED", null, null, f(null, 0, null)));
		// "INAME;D" is not a known column with a direction, so the hits come back in the order
		// they were uploaded: beta, alpha, gamma.
		assertEquals(List.of("beta", "alpha", "gamma"), names("INAME;D", null, null, f(null, 0, null)));
		assertTrue(QueryIndices.isMetaDataColumn("CREATED"));
		assertFalse(QueryIndices.isMetaDataColumn("NAME"));
		QueryIndices qi = new QueryIndices();
		qi.setMetaFilters(new Hashtable<String, String>());
		// The expected order fits an ascending sort on content length: beta has 4 bytes, alpha and
		// gamma have 5. With a limit of 2 the hits are beta then alpha, while the total still
		// counts all three.
		qi.setSortFields("LENGTHA");
		qi.setDocumentClass(documentClass());
		qi.setMaxHits(2);
		ArrayList<Hit> hits = qi.getHits();
		assertEquals(3, qi.getTotalHits());
		assertEquals(2, qi.getHitCount());
		assertEquals("beta", hits.get(0).userFields.get(0));
		assertEquals("alpha", hits.get(1).userFields.get(0));
		// ext is compared upper-cased, so its stored case does not matter here.
		assertEquals("", hits.get(0).userName);
		assertEquals("PDF", hits.get(0).ext.toUpperCase());
	}
}
