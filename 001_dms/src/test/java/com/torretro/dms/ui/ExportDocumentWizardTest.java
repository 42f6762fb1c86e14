/*
 * Drives ExportDocumentWizard through its Swing panels on the event dispatch thread, finding
 * buttons, fields and labels by type, text or name. The tests check the query the wizard builds,
 * the files and XML it exports, its failure message and its navigation. setUp stores three
 * documents of class 110 once and gives two of them creation dates in 2001; ids keeps their ids by
 * name. The tests run by @Order because they share this data: order 1 adds a second revision of
 * "xaby", an order 2 test adds an unreadable document, and order 4 marks documents deleted.
 */
package com.torretro.dms.ui;

import static org.junit.jupiter.api.Assertions.*;

import com.torretro.dms.TestDatabase;
import com.torretro.dms.archiver.ImportObjectArchiver;
import com.torretro.dms.data.CheckedOutObject;
import com.torretro.dms.data.Document;
import com.torretro.dms.data.DocumentClass;
import com.torretro.dms.dataaccess.DocumentClassDAO;
import com.torretro.dms.dataaccess.DocumentDAO;
import com.torretro.dms.db.DBConnection;
import com.torretro.dms.manager.RevisionManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Statement;
import java.util.*;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.swing.*;
import javax.swing.table.TableModel;

import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

/** Drives the wizard as a user does (needs a display: xvfb-run in CI). */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ExportDocumentWizardTest {
	/**
	 * It is static so the ids stored by setUp stay visible to every test instance.
	 */
	private static final Map<String, Integer> ids = new HashMap<>();
	@TempDir
	Path dir;
	private ExportDocumentWizard w;

	@BeforeAll
	static void setUp() throws Exception {
		TestDatabase.setUp();
		try (Connection con = DBConnection.getConnection(); Statement st = con.createStatement()) {
			st.executeUpdate("CREATE TABLE EXPORTTESTINDEX (DOCUMENTID INT, REVISIONID VARCHAR(10), INAME VARCHAR(50), IDUE VARCHAR(10))");
			st.executeUpdate("INSERT INTO INDEXDEFINITIONS VALUES (110, 1, 'NAME', 'Name', 'S', 50), (110, 2, 'DUE', 'Due', 'D', 10)");
			st.executeUpdate("INSERT INTO DOCUMENTCLASSES VALUES (110, 'EXPORTTEST', 'Export test', 'EXPORTTESTINDEX', 110, 'Y', 'Y')");
			DocumentClass dc = DocumentClassDAO.getInstance().readDocumentClassByName("EXPORTTEST");
			// name, due date, created (null: now)
			String[][] docs = { { "abc", "2026-01-10", "2001-03-01" }, { "xaby", "2026-02-10", null },
					{ "zzz", "2026-03-10", "2001-05-01" } };
			for (String[] d : docs) {
				File f = File.createTempFile("export", ".txt");
				f.deleteOnExit();
				Files.writeString(f.toPath(), "content of " + d[0]);
				Hashtable<String, String> index = new Hashtable<>();
				index.put("NAME", d[0]);
				index.put("DUE", d[1]);
				int id = new ImportObjectArchiver().uploadDocument(dc, 0, "1.0", index, f, "", "txt", "admin");
				ids.put(d[0], id);
				// A null date keeps the creation time from the upload. The other documents are set
				// to 10:00 on the given day.
				if (d[2] != null)
					st.executeUpdate("UPDATE DOCUMENTS SET CREATED = TIMESTAMP('" + d[2] + " 10:00:00') WHERE DOCUMENTID = " + id);
			}
		}
	}

	@AfterEach
	void close() throws Exception {
		ui(w::dispose);
	}

	private static void ui(Runnable r) throws Exception {
		// Each step runs on the event dispatch thread and is waited for, so later steps see the
		// finished state. An error thrown inside comes back as an InvocationTargetException and
		// fails the test.
		SwingUtilities.invokeAndWait(r);
	}

	private static <T> Stream<T> all(Container c, Class<T> type) {
		// Walks the component tree depth first, giving each component before the ones nested
		// inside it, so find's first match follows the layout order.
		return Stream.of(c.getComponents()).flatMap(x -> Stream.concat(type.isInstance(x) ? Stream.of(type.cast(x)) : Stream.empty(),
				x instanceof Container ? all((Container) x, type) : Stream.empty()));
	}

	private <T extends Component> T find(Class<T> type, Predicate<T> p) {
		return all(w.getContentPane(), type).filter(p).findFirst().orElse(null);
	}

	private void click(String text) {
		// Only visible buttons count and their text is trimmed, so a hidden button with the same
		// label on another panel is never clicked.
		find(JButton.class, b -> b.isVisible() && b.getText().trim().equals(text)).doClick();
	}

	/** Opens the wizard, chooses the class, sets each filter {column, operator, value1[, value2]}, goes on to the options. */
	private void toOptions(String[]... filters) throws Exception {
		ui(() -> {
			w = new ExportDocumentWizard();
			click("Next");
			// The class chooser is found as the combo box whose last item is a DocumentClass. The
			// loop starts at index 1, so the first item is never compared.
			JComboBox<?> classes = find(JComboBox.class, c -> c.getItemAt(c.getItemCount() - 1) instanceof DocumentClass);
			for (int i = 1; i < classes.getItemCount(); i++)
				if (((DocumentClass) classes.getItemAt(i)).getClassName().equals("EXPORTTEST"))
					classes.setSelectedIndex(i);
			for (String[] f : filters) {
				// A CREATED row is the container the "Created Date" label is set for; any other
				// row is the parent of the text field named after the index column. Within a row,
				// positions 0, 1 and 2 hold the operator combo, the first value and the second
				// value. The operator number is 1-based, so "3" selects item 2, which the review
				// shows as "Contains".
				Container row = f[0].equals("CREATED") ? (Container) find(JLabel.class, l -> "Created Date".equals(l.getText())).getLabelFor()
						: find(JTextField.class, t -> f[0].equals(t.getName())).getParent();
				((JComboBox<?>) row.getComponent(0)).setSelectedIndex(Integer.parseInt(f[1]) - 1);
				((JTextField) row.getComponent(1)).setText(f[2]);
				if (f.length > 3)
					((JTextField) row.getComponent(2)).setText(f[3]);
			}
			click("Next");
		});
	}

	/** Path, Create XML Yes, Delete as given, Next to the review. */
	private void options(boolean delete) throws Exception {
		ui(() -> {
			find(JTextField.class, t -> true).setText(dir.toString());
			// Only one radio button is set, picked by its position in component order: the third
			// when delete is true, the fourth otherwise. Reordering the options panel therefore
			// changes which choice is made.
			all(w.getContentPane(), JRadioButton.class).skip(delete ? 2 : 3).findFirst().get().setSelected(true);
			click("Next");
		});
	}

	private String exportAndWait() throws Exception {
		ui(() -> click("Export"));
		JLabel[] done = new JLabel[1];
		// The result label is polled every 100 ms for up to 300 rounds, about 30 seconds. The
		// one-element array lets the lambda hand back what it found.
		for (int i = 0; i < 300 && done[0] == null; i++) {
			Thread.sleep(100);
			ui(() -> done[0] = find(JLabel.class, l -> l.getText() != null && (l.getText().contains("exported from") || l.getText().equals("Export Failed !"))));
		}
		return done[0].getText();
	}

	private File folder() {
		// Each export writes one folder whose name starts with "EXPORTTEST_". dir is a new
		// temporary folder for each test, so exactly one folder is expected.
		File[] dirs = dir.toFile().listFiles(File::isDirectory);
		assertEquals(1, dirs.length);
		assertTrue(dirs[0].getName().startsWith("EXPORTTEST_"));
		return dirs[0];
	}

	private Set<Integer> query() throws Exception {
		String[] sql = new String[1];
		ui(() -> sql[0] = w.cookQuery());
		List<Integer> docs = DocumentDAO.getInstance().readDocuments(sql[0]).stream().map(Document::getDocumentId).toList();
		assertEquals(new HashSet<>(docs).size(), docs.size()); // each document once, whatever its revisions
		return new HashSet<>(docs);
	}

	private static String status(String name) throws Exception {
		return DocumentDAO.getInstance().readDocumentById(ids.get(name)).getStatus();
	}

	@Test
	@Order(1)
	void cookQueryComparesDatesAndRanges() throws Exception {
		CheckedOutObject xaby = new CheckedOutObject(); // a second revision (and index row) of the same values
		xaby.setDocumentId(ids.get("xaby"));
		xaby.setRevisionId("1.0");
		// xaby is checked in again with the same NAME and DUE, so it now has two revisions and two
		// index rows with equal values. query must not count it twice.
		new RevisionManager().checkIn(xaby, DocumentClassDAO.getInstance().readDocumentClassByName("EXPORTTEST"), new Hashtable<>(
				Map.of("NAME", "xaby", "DUE", "2026-02-10")), Files.writeString(dir.resolve("x"), "content of xaby").toFile(), "", "txt", "admin");
		toOptions(new String[] { "DUE", "1", "02/10/2026" });
		assertEquals(Set.of(ids.get("xaby")), query());
		ui(w::dispose);
		// Only abc and zzz were dated in 2001; xaby keeps the creation time from this run.
		toOptions(new String[] { "CREATED", "7", "2001-01-01", "2001-12-31" });
		assertEquals(Set.of(ids.get("abc"), ids.get("zzz")), query());
	}

	@Test
	@Order(2)
	void exportsTheMatchingDocumentsAndTheXml() throws Exception {
		// Operator 3 with "ab" matches abc and xaby, but not zzz or the "bad" document another
		// test may add.
		toOptions(new String[] { "NAME", "3", "ab" });
		options(false);
		ui(() -> {
			TableModel review = find(JTable.class, t -> true).getModel();
			assertEquals(List.of("Name", "Contains", "ab"), List.of(review.getValueAt(0, 0), review.getValueAt(0, 1), review.getValueAt(0, 2)));
		});
		assertEquals("2 Document(s) exported from Export test", exportAndWait());
		File folder = folder();
		// Three entries are expected: one .TXT per exported document, named by its id, plus
		// EXPORTTEST.xml.
		assertEquals(3, folder.list().length);
		for (String name : new String[] { "abc", "xaby" }) {
			assertEquals("content of " + name, Files.readString(new File(folder, ids.get(name) + ".TXT").toPath()));
			assertEquals("A", status(name));
		}
		String xml = Files.readString(new File(folder, "EXPORTTEST.xml").toPath());
		assertTrue(xml.contains("file=\"" + ids.get("abc") + ".TXT\"") && xml.contains("file=\"" + ids.get("xaby") + ".TXT\"")
				&& xml.contains("name=\"Name\">xaby</index>") && xml.contains("name=\"Due\">2026-01-10</index>"), xml);
		assertFalse(xml.contains("zzz"), xml);
	}

	@Test
	@Order(2)
	void aFailedExportSaysSoAndKeepsTheXmlOfWhatItWrote() throws Exception {
		File f = Files.writeString(dir.resolve("bad.txt"), "content of bad").toFile();
		// This document also matches the filter "b", alongside abc and xaby, so the export reaches
		// it and must fail.
		int bad = new ImportObjectArchiver().uploadDocument(DocumentClassDAO.getInstance().readDocumentClassByName("EXPORTTEST"), 0, "1.0",
				new Hashtable<>(Map.of("NAME", "bad", "DUE", "2026-04-10")), f, "", "txt", "admin");
		try (Connection con = DBConnection.getConnection(); Statement st = con.createStatement()) {
			st.executeUpdate("DELETE FROM DOCUMENTREVISIONS WHERE DOCUMENTID = " + bad); // its content is gone
		}
		toOptions(new String[] { "NAME", "3", "b" });
		options(false);
		assertEquals("Export Failed !", exportAndWait());
		File folder = folder();
		String xml = Files.readString(new File(folder, "EXPORTTEST.xml").toPath());
		// Every .TXT already written must be listed in the XML, however many files were written
		// before the failure.
		for (String file : folder.list((d, n) -> n.endsWith(".TXT")))
			assertTrue(xml.contains("file=\"" + file + "\""), xml);
	}

	@Test
	@Order(2)
	void backFromTheReviewTogglesTheClassPanelsOwnFilterRows() throws Exception {
		// With no filters set, the options step leads to the review. The two Back clicks below
		// then return to the class panel.
		toOptions();
		options(false);
		ui(() -> {
			click("Back");
			click("Back");
			JComboBox<?> classes = find(JComboBox.class, c -> c.getItemAt(c.getItemCount() - 1) instanceof DocumentClass);
			classes.setSelectedIndex(0);
			// Selecting the first item of the class chooser must hide the EXPORTTEST filter rows.
			assertFalse(find(JTextField.class, t -> "NAME".equals(t.getName())).isShowing());
			classes.setSelectedIndex(classes.getItemCount() - 1);
			assertNull(find(JTable.class, t -> true)); // the review's table stays off the class panel
		});
	}

	@Test
	@Order(3)
	void emptyPathWarnsAndStaysOnTheOptions() throws Exception {
		toOptions();
		// invokeLater is used because the warning is a modal dialog and would block invokeAndWait
		// until it closed. The loop then searches the open windows for the dialog for up to about
		// 10 seconds.
		SwingUtilities.invokeLater(() -> click("Next"));
		JOptionPane pane = null;
		for (int i = 0; i < 100 && pane == null; i++) {
			Thread.sleep(100);
			for (Window win : Window.getWindows())
				if (win instanceof JDialog && win.isShowing())
					pane = all(win, JOptionPane.class).findFirst().orElse(null);
		}
		assertEquals("Select document export path", pane.getMessage());
		JOptionPane warning = pane;
		ui(() -> SwingUtilities.getWindowAncestor(warning).dispose());
		ui(() -> {
			// The wizard is still on "Export Options" and has no Export button, so it did not move
			// on to the review.
			assertNotNull(find(JLabel.class, l -> "Export Options".equals(l.getText())));
			assertNull(find(JButton.class, b -> b.getText().equals("Export")));
		});
	}

	@Test
	@Order(4)
	void createdRangeWithDeleteMarksTheExportedDeleted() throws Exception {
		toOptions(new String[] { "CREATED", "7", "2001-01-01", "2001-12-31" });
		options(true);
		// The CREATED range picks abc and zzz. With delete on they get status "D" while xaby stays
		// "A", and query then finds nothing, so deleted documents are left out. This test runs
		// last because the statuses it changes would break the others.
		assertEquals("2 Document(s) exported from Export test", exportAndWait());
		assertEquals(2, folder().list((d, n) -> n.endsWith(".TXT")).length);
		assertEquals(List.of("D", "A", "D"), List.of(status("abc"), status("xaby"), status("zzz")));
		assertTrue(query().isEmpty());
	}
}
