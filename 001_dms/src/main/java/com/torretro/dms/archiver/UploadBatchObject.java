/*
 * Loads a batch XML file into a DOM tree, turns its configuration, batch info, document and
 * workflow-instance sections into helper objects, and then either deletes the file or writes
 * errors back into it. The constructor parses the file and calls parseDocument, which fills the
 * fields behind the getters and the documents path; an exception in either is stored in errorList
 * and sets foundProcessingErrors. Callers read the parsed parts and may add more errors, then call
 * commit(), which picks rollBack() or deleteBatchObject() from that flag. Both act on the same
 * completeFilePath the constructor read.
 */
package com.torretro.dms.archiver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;

import javax.xml.XMLConstants;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class UploadBatchObject extends BaseArchiveObject {
	private Document document = null;
	/**
	 * Raw list of error message strings; rollBack turns each one into its own error message
	 * element, in the order they were added.
	 */
	private ArrayList errorList = new ArrayList();
	/**
	 * Set in the constructor to path plus "/" plus the file name; this is the file that is read,
	 * rewritten by rollBack and deleted by deleteBatchObject.
	 */
	private String completeFilePath = "";
	/**
	 * Batch folder; setDocumentsPath rewrites it with forward slashes and, for a "../" base path,
	 * cuts off its last segment.
	 */
	private String path = "";
	private String documentsPath = "";
	
	private IndexConfig indexConfig = null;
	private BatchInfo batchInfo = null;
	private Documents documents = null;
	private WorkflowInstances workflowInstances = null;
	
	// Optional elements
	private WfConfig wfConfig = null;
	private DocConfig docConfig = null;
	private BatchCompletedObject batchCompletedObject = null;

	private boolean foundProcessingErrors = false;
	/**
	 * Starts true; parseDocument clears it when either DOCCONFIG or DOCUMENTS is absent, and
	 * docConfig and documents are built only while it stays true.
	 */
	private boolean documentsPresent = true;
	/**
	 * Starts true; cleared when either WFCONFIG or WORKFLOWINSTANCES is absent, which leaves
	 * wfConfig and workflowInstances null.
	 */
	private boolean workflowInstancesPresent = true;

	/**
	 * Parses path/fileName at once, and no exception leaves the constructor, so callers must check
	 * isFoundProcessingErrors() before trusting the getters.
	 */
	public UploadBatchObject(String fileName, String path) {
		try {
			completeFilePath = path + "/" + fileName;
			this.path = path;
			File file = new File(completeFilePath);
			FileInputStream fi = new FileInputStream(file);
			StreamSource ss = new StreamSource(fi);
			DOMResult dom = new DOMResult();
			TransformerFactory factory = TransformerFactory.newInstance();
			
			// Do not resolve external DTDs or entities referenced by the batch file
			try {
				// The catch lets a factory that rejects these attributes still be used, with
				// parsing carried on without them.
				factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
				factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
			} catch (IllegalArgumentException e) 
			{
			}

			// The indent settings only matter when a tree is written out; a factory that does not
			// support them is handled the same way.
			try {
				factory.setAttribute("indent-number",new Integer(2));
			} catch (IllegalArgumentException e) 
			{
			}

			Transformer transformer = factory.newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty("{http://xml.apache.org/xalan}indent-amount", "2");

			// A failure here is recorded and sets foundProcessingErrors, so commit() keeps the file.
			// document and every parsed part stay null.
			try {
				// An identity transform from a stream source into a DOMResult is what parses the
				// file into a Document; the finally closes the input stream whether or not parsing
				// succeeds.
				transformer.transform(ss,dom);
			} finally {
				fi.close();
			}
			document = (Document) dom.getNode();
			this.parseDocument();
			fi = null;
			ss = null;
			dom = null;
			factory = null;
			transformer = null;
		} catch (Exception e) {
			kLogger.warning("Error parsing XML document");
			e.printStackTrace(System.out);
			addErrors(e.getLocalizedMessage());
			setFoundProcessingErrors(true);
		}
	}
	
	/*
	 * Test constructor 
	 */
	public UploadBatchObject() {
		// Reads a fixed file with the same steps as the main constructor, but without the
		// external-access settings and with completeFilePath and path left empty; an exception is
		// only printed and is not recorded in errorList.
		try {
			FileInputStream fi = new FileInputStream(new File("c:/temp/Batcho1.xml"));
			StreamSource ss = new StreamSource(fi);
			DOMResult dom = new DOMResult();
			TransformerFactory factory = TransformerFactory.newInstance();
			
			try {
				factory.setAttribute("indent-number",new Integer(2));
			} catch (IllegalArgumentException e) 
			{
			}

			Transformer transformer = factory.newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty("{http://xml.apache.org/xalan}indent-amount", "2");

			try {
				transformer.transform(ss,dom);
			} finally {
				fi.close();
			}
			document = (Document) dom.getNode();
			this.parseDocument();
			fi = null;
			ss = null;
			dom = null;
			factory = null;
			transformer = null;
		} catch (Exception e) {
			e.printStackTrace(System.out);
		}
	}
	
	/**
	 * Parse the document tag to get the required objects
	 */
	private void parseDocument(){
		try {
			NodeList nodeList = null;
			// Check for completed status
			Element completedElement = null;
			// getElementsByTagName searches the whole tree, so for each section the first match in
			// document order is used and later duplicates are ignored. PROCESSED is also the
			// element rollBack appends, so a file rewritten by an earlier rollback yields a
			// BatchCompletedObject here.
			nodeList = document.getElementsByTagName(PROCESSED);
			if (nodeList != null && nodeList.getLength() > 0)
			{
				completedElement = (Element) nodeList.item(0);
				batchCompletedObject = new BatchCompletedObject(completedElement);	
			}		
			Element docConfigElement = null;
			
			// Check for document configuration
			kLogger.fine("Parsing document config");
			// A missing DOCCONFIG by itself clears documentsPresent, so a file that has documents
			// but no config gets neither of them parsed.
			nodeList = document.getElementsByTagName(DOCCONFIG);
			if (nodeList != null && nodeList.getLength() > 0)
				docConfigElement = (Element) nodeList.item(0);
			else
				documentsPresent = false;

			// Check for workflow configuration
			Element wfconfigElement = null;
			kLogger.fine("Parsing workflow config");
			nodeList = document.getElementsByTagName(WFCONFIG);
			if (nodeList != null && nodeList.getLength() > 0)
				wfconfigElement = (Element) nodeList.item(0);
			else
				workflowInstancesPresent = false;
			
			// Check for index configuration
			Element indexConfigElement = null;
			kLogger.fine("Parsing index config");
			nodeList = document.getElementsByTagName(INDEXCONFIG);
			if (nodeList != null && nodeList.getLength() > 0)
				indexConfigElement = (Element) nodeList.item(0);

			// Check for documents.
			Element documentsElement = null;
			kLogger.fine("Parsing documents");
			nodeList = document.getElementsByTagName(DOCUMENTS);
			if (nodeList != null && nodeList.getLength() > 0)
				documentsElement = (Element) nodeList.item(0);
			else
				documentsPresent = false;
			
			// Check for workflow instances.
			Element workflowInstancesObject = null;
			kLogger.fine("Parsing workflow instances");
			nodeList = document.getElementsByTagName(WORKFLOWINSTANCES);
			if (nodeList != null && nodeList.getLength() > 0)
				workflowInstancesObject = (Element) nodeList.item(0);
			else
				workflowInstancesPresent = false;

			// Check for batch info
			Element batchInfoElement = null;
			kLogger.fine("Parsing batch info");
			nodeList = document.getElementsByTagName(BATCHINFO);
			if (nodeList != null && nodeList.getLength() > 0)
				batchInfoElement = (Element) nodeList.item(0);
			
			// IndexConfig and BatchInfo are always built, even with a null element when their tag
			// is absent; setDocumentsPath has to come after this because it reads the base path
			// from batchInfo.
			indexConfig = new IndexConfig(indexConfigElement);
			batchInfo = new BatchInfo(batchInfoElement);
			
			setDocumentsPath();
			
			/**
			 * Parse documents config only if documents are present
			 */
			if (documentsPresent)
			{
				// Both elements are non-null here, since a missing one would have cleared the
				// flag.
				docConfig = new DocConfig(docConfigElement);
				documents = new Documents(documentsElement);
			}
			
			/**
			 * Parse workflow config only if workflow is present
			 */
			if (workflowInstancesPresent)
			{
				wfConfig = new WfConfig(wfconfigElement);
				workflowInstances = new WorkflowInstances(workflowInstancesObject);
			}
		} 
		catch (Exception e){
			// An exception stops parsing at the failing step; parts already built stay set and the
			// rest stay null.
			addErrors(e.getLocalizedMessage());
			setFoundProcessingErrors(true);
			kLogger.log(Level.SEVERE, e.getLocalizedMessage());
		}
	}

	/**
	 * With recorded errors the file is kept and annotated; otherwise it is removed.
	 */
	public void commit()
	{
		kLogger.log(Level.FINE, "COMMIT");
		if (isFoundProcessingErrors())
			rollBack();
		else
			deleteBatchObject();
	}
	public void rollBack()
	{
		try
		{
			TransformerFactory factory = TransformerFactory.newInstance();
			try {
				factory.setAttribute("indent-number",new Integer(2));
			} catch (IllegalArgumentException e) 
			{
			}
			Transformer transformer = factory.newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty("{http://xml.apache.org/xalan}indent-amount", "2");
				
			// Adds one ERROR element with the fixed code "0001" and one ERRORMESSAGE child per
			// recorded error; with an empty errorList the ERROR element has no children.
			Element error = document.createElement(ERROR);
			error.setAttribute(CODE, "0001");
			Element errorMessage = null;
			for (int k=0; k < errorList.size(); k++)
			{
				Text txtNode = null;
				String message = (String) errorList.get(k);
				errorMessage = document.createElement(ERRORMESSAGE);
				// The text given to createTextNode is replaced by setNodeValue, so each child
				// holds only the message.
				txtNode = document.createTextNode(ERRORMESSAGE);
				txtNode.setNodeValue(message);
				errorMessage.appendChild(txtNode);
				error.appendChild(errorMessage);
			}
			document.getDocumentElement().appendChild(error);
			// A PROCESSED element with COMPLETED "1" is appended so that a later parse of this
			// file finds the completed marker.
			Element processed = document.createElement(PROCESSED);
			processed.setAttribute(COMPLETED, "1");
			document.getDocumentElement().appendChild(processed);
			DOMSource domsrc = new DOMSource(document);
			// Overwrites the batch file in place; a failure while writing is only logged, so
			// commit() gives the caller no sign of it.
			File file = new File(completeFilePath);
			FileOutputStream fo = new FileOutputStream(file);
			StreamResult strRes = new StreamResult(fo);
			try {
				transformer.transform(domsrc, strRes);
			} finally {
				fo.close();
			}
			fo = null;
			file = null;
			domsrc = null;
			strRes = null;
			factory = null;
			transformer = null;
		} catch (Exception e)
		{
			kLogger.log(Level.SEVERE, e.getLocalizedMessage());
		}
	}
	/**
	 * Reached only from commit() when no processing errors were recorded; a failure is logged at
	 * SEVERE and not thrown.
	 */
	private void deleteBatchObject()
	{
		kLogger.fine("Deleting XML file { " + completeFilePath +" }");
		try
		{
			File file = new File(completeFilePath);
			// A file that cannot be deleted is reported as an error, not retried.
			if (!file.delete()) {
				throw new IOException("Could not delete " + completeFilePath);
			}
		} catch (Exception e)
		{
			kLogger.log(Level.SEVERE, e.getLocalizedMessage());
		}
	}
	/**
	 * Builds the test-constructor object and records an error but never calls commit(), so no file
	 * is changed.
	 */
	public static void main(String[] args) {
		UploadBatchObject xmlParse = new UploadBatchObject();
		xmlParse.addErrors("THE ERROR");
	}
	public BatchInfo getBatchInfo() {
		return batchInfo;
	}
	public DocConfig getDocConfig() {
		return docConfig;
	}
	public Documents getDocuments() {
		return documents;
	}
	public IndexConfig getIndexConfig() {
		return indexConfig;
	}
	public WfConfig getWfConfig() {
		return wfConfig;
	}
	public WorkflowInstances getWorkflowInstances() {
		return workflowInstances;
	}
	public boolean isDocumentsPresent() {
		return documentsPresent;
	}
	public boolean isFoundProcessingErrors() {
		return foundProcessingErrors;
	}
	public boolean isWorkflowInstancesPresent() {
		return workflowInstancesPresent;
	}
	public void setFoundProcessingErrors(boolean foundErrors) {
		this.foundProcessingErrors = foundErrors;
	}
	public void addErrors(String error)
	{
		errorList.add(error);
	}
	/**
	 * Returns false when no PROCESSED element was found; otherwise BatchCompletedObject decides.
	 */
	public boolean isCompleted(){
		if (batchCompletedObject != null)
			return batchCompletedObject.isProcessed();
		return false;
	}
	public String getDocumentPath()
	{
		return documentsPath;
	}
	/**
	 * Resolves the base path against path: backslashes become slashes, a leading "./" is replaced
	 * by path, a leading "../" by path without its last segment, and one trailing slash is
	 * dropped. For example, with path "C:\in\b1" the base ".\docs\" gives "C:/in/b1/docs" and
	 * "../docs" gives "C:/in/docs"; any other base path is kept apart from the slash changes. The
	 * "../" case also shortens the path field itself, so a second call shortens it again.
	 */
	public void setDocumentsPath()
	{
		String basePath = getBatchInfo().getBasePath();
		path = path.replace('\\','/');
		basePath = basePath.replace('\\','/');
		if (basePath.startsWith("./"))
		{
			basePath = path + basePath.substring(1);
		}
		if (basePath.startsWith("../"))
		{
			path = path.substring(0, path.lastIndexOf("/"));
			basePath = path + basePath.substring(2);
		}
		if (basePath.endsWith("/"))
			basePath = basePath.substring(0, basePath.length()  -1);
		documentsPath = basePath;
	}
}
