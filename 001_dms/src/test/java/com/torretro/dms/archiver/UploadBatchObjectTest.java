/*
 * Writes batch.xml files into a JUnit temporary folder and reads them with UploadBatchObject. The
 * tests check how the base path is resolved against the batch folder, how the workflow settings
 * and numbered instances are parsed, and what commit does in each case. After a clean read, commit
 * deletes the file. After processing errors, it rewrites the file with the messages and a
 * completed mark. An unparsable file is left as it was.
 */
package com.torretro.dms.archiver;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UploadBatchObjectTest {
	@TempDir
	Path dir;

	/**
	 * DOCS is the smallest documents section. WF adds a workflow configuration and two instances:
	 * the first has two index values, the second has one.
	 */
	private static final String DOCS = "<docConfig/><documents><document/></documents>";
	private static final String WF = "<wfConfig><wfid>W1</wfid><wfName>Review</wfName>"
			+ "<wpdl>review.xpdl</wpdl><create>1</create></wfConfig><workflowInstances>"
			+ "<workflowInstance nr=\"0\"><indexValue sequence=\"0\">A</indexValue>"
			+ "<indexValue sequence=\"1\">B</indexValue></workflowInstance>"
			+ "<workflowInstance nr=\"1\"><indexValue sequence=\"0\">C</indexValue></workflowInstance>"
			+ "</workflowInstances>";

	/**
	 * Every batch is named batch.xml and wrapped in batch and batchInfo elements, with the given
	 * base path inside batchInfo and the body after it.
	 */
	private File write(Path folder, String basePath, String body) throws Exception {
		Files.createDirectories(folder);
		File f = folder.resolve("batch.xml").toFile();
		Files.writeString(f.toPath(), "<batch><batchInfo><basePath>" + basePath
				+ "</basePath></batchInfo>" + body + "</batch>");
		return f;
	}

	/**
	 * Turns Windows separators into forward slashes, so expected paths compare equal on any
	 * platform.
	 */
	private String slash(Path p) {
		return p.toString().replace('\\', '/');
	}

	@Test
	void fullBatchIsReadAndCommitDeletesIt() throws Exception {
		File f = write(dir, "./docs/", DOCS + WF);
		UploadBatchObject ubo = new UploadBatchObject("batch.xml", dir.toString());
		// The base path "./docs/" resolves against the batch folder with the "./" and the trailing
		// slash gone, giving "<dir>/docs".
		assertEquals(slash(dir) + "/docs", ubo.getDocumentPath());
		assertTrue(ubo.isDocumentsPresent());
		assertTrue(ubo.isWorkflowInstancesPresent());
		assertFalse(ubo.isCompleted());
		WfConfig wf = ubo.getWfConfig();
		assertEquals("W1", wf.getWfid());
		assertEquals("Review", wf.getWfName());
		assertEquals("review.xpdl", wf.getWpdl());
		assertTrue(wf.isCreate());
		WorkflowInstances wi = ubo.getWorkflowInstances();
		assertEquals("A", wi.getWorkflowInstanceObject(0).getIndexValue(0));
		assertEquals("B", wi.getWorkflowInstanceObject(0).getIndexValue(1));
		assertEquals("C", wi.getWorkflowInstanceObject(1).getIndexValue(0));
		ubo.commit();
		assertFalse(f.exists());
	}

	@Test
	void instancesAndValuesOutOfOrderKeepTheirNumbers() throws Exception {
		// Instance 1 comes before instance 0 in the file, and its values run sequence 1 then 0.
		// The nr and sequence attributes, not the file order, decide where each value lands.
		write(dir, ".", DOCS + "<wfConfig/><workflowInstances><workflowInstance nr=\"1\">"
				+ "<indexValue sequence=\"1\">B</indexValue><indexValue sequence=\"0\">A</indexValue>"
				+ "</workflowInstance><workflowInstance nr=\"0\"><indexValue sequence=\"0\">C</indexValue>"
				+ "</workflowInstance></workflowInstances>");
		WorkflowInstances wi = new UploadBatchObject("batch.xml", dir.toString()).getWorkflowInstances();
		assertEquals("C", wi.getWorkflowInstanceObject(0).getIndexValue(0));
		assertEquals("A", wi.getWorkflowInstanceObject(1).getIndexValue(0));
		assertEquals("B", wi.getWorkflowInstanceObject(1).getIndexValue(1));
	}

	@Test
	void commitKeepsUnreadableBatchAndReturnsWhenFileIsGone() throws Exception {
		// "<documents>" on its own is unparsable XML, so the constructor already sets the
		// processing error flag.
		File f = write(dir, ".", "<documents>");
		UploadBatchObject ubo = new UploadBatchObject("batch.xml", dir.toString());
		assertTrue(ubo.isFoundProcessingErrors());
		ubo.commit();
		assertTrue(f.exists());
		write(dir, ".", DOCS);
		UploadBatchObject gone = new UploadBatchObject("batch.xml", dir.toString());
		assertTrue(f.delete());
		// The file is removed after it was read. Commit must still return within five seconds, or
		// assertTimeoutPreemptively fails the test.
		assertTimeoutPreemptively(Duration.ofSeconds(5), gone::commit);
	}

	@Test
	void commitWithErrorsRewritesFileAsCompleted() throws Exception {
		File f = write(dir, "./docs/", DOCS + WF);
		UploadBatchObject ubo = new UploadBatchObject("batch.xml", dir.toString());
		// Reporting an error and raising the flag makes commit keep and rewrite the file instead
		// of deleting it.
		ubo.addErrors("index missing");
		ubo.setFoundProcessingErrors(true);
		ubo.commit();
		assertTrue(f.exists());
		String xml = Files.readString(f.toPath());
		assertTrue(xml.contains("<errorMessage>index missing</errorMessage>"), xml);
		assertTrue(xml.contains("completed=\"1\""), xml);
		assertTrue(new UploadBatchObject("batch.xml", dir.toString()).isCompleted());
	}

	@Test
	void commitWithErrorsMarksBatchOpeningWithComment() throws Exception {
		File f = write(dir, ".", DOCS);
		// An XML comment placed before the root element checks that the completed mark still lands
		// where a fresh read finds it.
		Files.writeString(f.toPath(), "<!-- scan 1 -->" + Files.readString(f.toPath()));
		UploadBatchObject ubo = new UploadBatchObject("batch.xml", dir.toString());
		ubo.setFoundProcessingErrors(true);
		ubo.commit();
		assertTrue(new UploadBatchObject("batch.xml", dir.toString()).isCompleted());
	}

	@Test
	void batchWithoutWorkflowAndParentBasePath() throws Exception {
		Path folder = dir.resolve("in");
		// The batch sits in "<dir>/in", so "../docs" resolves to "<dir>/docs". There is no
		// wfConfig element, so getWfConfig answers null.
		write(folder, "../docs", DOCS);
		UploadBatchObject ubo = new UploadBatchObject("batch.xml", folder.toString());
		assertFalse(ubo.isWorkflowInstancesPresent());
		assertNull(ubo.getWfConfig());
		assertTrue(ubo.isDocumentsPresent());
		assertEquals(slash(dir) + "/docs", ubo.getDocumentPath());
	}
}
