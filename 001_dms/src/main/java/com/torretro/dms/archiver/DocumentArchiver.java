package com.torretro.dms.archiver;

import com.torretro.dms.data.Document;
import com.torretro.dms.data.DocumentClass;
import com.torretro.dms.data.IndexDefinition;
import com.torretro.dms.manager.DocumentManager;
import com.torretro.dms.manager.IndexRecordManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;

/**
 * Writes the current revision of documents of one class into a new folder
 * <path>/<className>_<yyyyMMddHHmmss>, each as <documentId>.<extension>. With createXml, stop()
 * also writes <className>.xml there, listing each file with its index values:
 * <export documentClass="..."><document file="..." documentId="..." revisionId="..."><index
 * name="display name">value</index>...</document>...</export>
 */
public class DocumentArchiver {
	private final DocumentClass documentClass;

	private final String path;

	private final boolean createXml;

	private File location;

	private org.w3c.dom.Document xml;

	public DocumentArchiver(DocumentClass documentClass, String path, boolean createXml) {
		this.documentClass = documentClass;
		this.path = path;
		this.createXml = createXml;
	}

	/**
	 * Makes the export folder. The path may end with '\' or '/' (the wizard adds a '\'). count,
	 * the number of documents to come, is not needed: each document is written as it comes.
	 */
	public void start(int count) throws Exception {
		String base = path;
		while (base.length() > 1 && (base.endsWith("\\") || base.endsWith("/"))) {
			base = base.substring(0, base.length() - 1);
		}
		location = new File(base, documentClass.getClassName() + "_"
				+ new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
		if (!location.mkdirs()) {
			throw new IOException("Cannot create " + location);
		}
		if (createXml) {
			xml = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = xml.createElement("export");
			root.setAttribute("documentClass", documentClass.getClassName());
			xml.appendChild(root);
		}
	}

	public void archive(Document document) throws Exception {
		int documentId = document.getDocumentId();
		String revisionId = document.getRevisionId();
		DocumentManager documentManager = new DocumentManager();
		if (!documentManager.initDocumentRtv(documentId, revisionId)) {
			throw new IOException("No content for document " + documentId + " revision " + revisionId);
		}
		String ext = documentManager.getExtension();
		String fileName = documentId + (ext.length() == 0 ? "" : "." + ext);
		try (OutputStream out = new FileOutputStream(new File(location, fileName))) {
			while (documentManager.nextBlock() > 0) {
				out.write(documentManager.getNextChunck());
			}
		}
		if (createXml) {
			Hashtable<String, String> values = new IndexRecordManager().readIndexRecord(documentClass,
					documentId, revisionId);
			Element entry = xml.createElement("document");
			entry.setAttribute("file", fileName);
			entry.setAttribute("documentId", String.valueOf(documentId));
			entry.setAttribute("revisionId", revisionId);
			for (IndexDefinition definition : documentClass.getIndexDefinitions()) {
				String name = definition.getIndexDisplayName();
				Element index = xml.createElement("index");
				index.setAttribute("name", name);
				index.setTextContent(values.get(name));
				entry.appendChild(index);
			}
			xml.getDocumentElement().appendChild(entry);
		}
	}

	public void stop() throws Exception {
		if (createXml) {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.transform(new DOMSource(xml), new StreamResult(new File(location,
					documentClass.getClassName() + ".xml")));
		}
	}

	/**
	 * The folder start() made.
	 */
	public String getLocation() {
		return location.getPath();
	}
}
