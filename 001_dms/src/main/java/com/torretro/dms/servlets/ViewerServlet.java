/*
 * Serves a stored document and its markup to a viewer client as one XML reply, and saves the
 * markup edits that the client posts back. A request first goes through receiveRequest, which
 * parses the XML body and, for command 20003, runs saveChangedAnnotations. It then calls
 * sendResponse, which reads the document bytes, builds a Document element with the encoded
 * content, journal notes and per-page annotation groups, and streams it to the response. The
 * instance fields carry the current document id, revision, user session and client address from
 * the request-handling methods into the save and reply steps, so they must be set before those
 * steps run.
 */
package com.torretro.dms.servlets;

import com.torretro.dms.data.Annotation;
import com.torretro.dms.data.AuditLogRecord;
import com.torretro.dms.data.Hit;
import com.torretro.dms.data.JournalNote;
import com.torretro.dms.dataaccess.AnnotationDAO;
import com.torretro.dms.dataaccess.DocumentDAO;
import com.torretro.dms.dataaccess.JournalNoteDAO;
import com.torretro.dms.dataaccess.UserDAO;
import com.torretro.dms.db.KrystalSession;
import com.torretro.dms.manager.AccessControlManager;
import com.torretro.dms.manager.AuditLogManager;
import com.torretro.dms.manager.DocumentManager;
import com.torretro.dms.security.ACL;
import com.torretro.dms.util.StringHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ViewerServlet extends HttpServlet {

    /**
     * When true, timings, trace lines and a copy of each reply written to the temp directory are
     * produced; it starts false and nothing here sets it.
     */
    private boolean debugFlag = false;
    /**
     * Document id taken from the objId request parameter; read by both the reply builder and the
     * save step.
     */
    private int objId;
    /**
     * Revision id from the revId request parameter; it may be null when the parameter is absent.
     */
    private String revId = "";
    /**
     * User session taken from the KRYSTAL_SESSION attribute of the HTTP session; the save step and
     * reply builder both stop when it is null.
     */
    private KrystalSession krystalSession = null;
    /**
     * Client address recorded in every audit log entry that the save step writes.
     */
    private String ipAddress = "";

    /**
     * The fields above hold per-request state, and synchronized lets only one request at a time
     * run here on this instance. After receiveRequest returns, a reply is built again with no
     * request document.
     */
    public synchronized void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        ipAddress = request.getRemoteAddr();
        receiveRequest(request, response);
        sendResponse(request, response, null);
    }

    /**
     * receiveRequest both applies any save command and writes the reply, so nothing more is needed
     * here.
     */
    public synchronized void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        ipAddress = request.getRemoteAddr();
        receiveRequest(request, response);
    }

    /**
     * Builds the reply XML and writes it to the response stream; oldDoc is not read. Setup
     * failures inside the inner try set status 500 and return without a body; failures during
     * output are only printed.
     */
    public void sendResponse(HttpServletRequest req, HttpServletResponse res, Document oldDoc) {
        try {
            long responseStartTime = Calendar.getInstance().getTimeInMillis();
            HttpSession session = null;
            if (debugFlag) {
                System.out.println("ArysysServlet::sendResponse(...)");
            }
            OutputStream outStream = res.getOutputStream();

            // Any existing session is reused; otherwise a new one is made, but a fresh session has
            // no KRYSTAL_SESSION attribute, so the check below ends the method.
            session = req.getSession(false);
            if (session == null) {
                if (debugFlag) {
                    System.out.println("ViewerServlet::sendResponse(...):session not exists create a new one !");
                }
                session = req.getSession(true);
            }
            if (debugFlag) {
                System.out.println("ViewerServlet::sendResponse(...):the HttpSession = [" + session + "]");
            }
            // Always sent as start-page 1, with end-page -1, so the whole document goes out in one
            // reply.
            int page1 = 1;
            Document newDocument;
            long startTime;

            try {
                DocumentBuilder dBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                // A missing or non-numeric objId throws NumberFormatException, which the catch
                // below turns into status 500.
                objId = Integer.parseInt(req.getParameter("objId"));
                revId = req.getParameter("revId");
                krystalSession = (KrystalSession) session.getAttribute("KRYSTAL_SESSION");
                // Validate krystal session and quit if session is not true
                if (krystalSession == null) {
                    // Returning here writes nothing, so the client gets an empty reply with the
                    // default status.
                    return;
                }
                com.torretro.dms.data.Document document = DocumentDAO.getInstance().readDocumentById(objId);
                int docClassId = document.getClassId();
                AccessControlManager aclManager = new AccessControlManager();
                // The permission set comes from the document's class ("DC") for the session user,
                // and its numeric value is sent as the acl of the root and of every annotation
                // group.
                ACL acl = aclManager.getACL(docClassId, "DC", krystalSession.getKrystalUser());
                int userAcl = acl.getACLValue();


                DocumentManager documentManager = new DocumentManager();
                ByteArrayOutputStream fos = null;
                // Content is read in blocks until nextBlock reports a size of 0 or less. If
                // retrieval cannot start, fos stays null and the next statement throws, which the
                // catch turns into status 500.
                if (documentManager.initDocumentRtv(objId, revId)) {
                    int size = 0;
                    fos = new ByteArrayOutputStream();
                    long startTime1 = Calendar.getInstance().getTimeInMillis();
                    while ((size = documentManager.nextBlock()) > 0) {
                        fos.write(documentManager.getNextChunck());
                    }
                    long endTime = Calendar.getInstance().getTimeInMillis();
                    if (debugFlag) {
                        System.out.println("Total time for file creation  ->" + (endTime - startTime1) + " ms");
                        System.out.println("Total time bytes read  ->" + fos.size());
                    }
                    fos.close();
                }
                byte[] byt = fos.toByteArray(); 
                // The whole file is held in memory and converted to one string, so reply size
                // grows with document size.
                String st = Base64.encodeBytes(byt);
                newDocument = dBuilder.newDocument();
                // root element
                Element rootElement = newDocument.createElement("Document");
                rootElement.setAttribute("start-page", "" + page1);
                rootElement.setAttribute("end-page", "" + -1);
                rootElement.setAttribute("session-id", session.getId());
                rootElement.setAttribute("document-id", "" + objId);
                rootElement.setAttribute("stream-type", "" + 1);
                rootElement.setAttribute("acl", "" + userAcl);
                rootElement.setAttribute("user", krystalSession.getKrystalUser().getUserName());
                // The extension is lowercased before matching, so "TIF" becomes "tiff" and "JPG"
                // becomes "jpeg"; any other extension, such as "PDF", is sent lowercased as "pdf".
                if (documentManager.getExtension().toLowerCase().equals("tif"))
                {
                    rootElement.setAttribute("file-type", "tiff");
                } else if (documentManager.getExtension().toLowerCase().equals("jpg")) {
                    rootElement.setAttribute("file-type", "jpeg");
                } else {
                    rootElement.setAttribute("file-type", documentManager.getExtension().toLowerCase());
                }
                // content element
                Element content = newDocument.createElement("Content");
                // The encoded content goes in a CDATA section, so it is not escaped as attribute
                // or text content would be.
                CDATASection contentData = newDocument.createCDATASection("");
                contentData.appendData(st);
                content.appendChild(contentData);
                rootElement.appendChild(content);
                // Starts the timer for the annotation phase; it is reported only in debug mode.
                startTime = Calendar.getInstance().getTimeInMillis();

                // for the Journal of Each Document
                Element annot = newDocument.createElement("annotations");
                // 99003 is the group id for journal notes; the save step treats groups with this
                // id as notes rather than positioned annotations.
                annot.setAttribute("ID", "99003");
                annot.setAttribute("acl", "" + userAcl);
                ArrayList<JournalNote> journalNoteList = JournalNoteDAO.getInstance().readJournalNotes("DOCUMENTID=" + objId);
                for (JournalNote jNote : journalNoteList) {
                    int noteId = jNote.getNoteId();
                    // Inactive notes are left out, and their ids are not sent.
                    if (jNote.isActive()) {
                        Element noteAnn = newDocument.createElement("annotation");
                        noteAnn.setAttribute("annotationID", "" + noteId);
                        // When hasHighAuthority returns 0 or more, the note gets the user's own
                        // permission value; otherwise it gets 255.
                        if (UserDAO.getInstance().hasHighAuthority(krystalSession.getKrystalUser().getUserName(), jNote.getUserName().trim()) >= 0) {
                            noteAnn.setAttribute("acl", "" + userAcl);
                        } else {
                            noteAnn.setAttribute("acl", "" + 255);
                        }
                        noteAnn.setAttribute("action", "1");
                        // Journal notes have no position on a page, so fixed placeholder geometry,
                        // white color and zero opacity are sent.
                        noteAnn.setAttribute("x1", "-1");
                        noteAnn.setAttribute("y1", "-1");
                        noteAnn.setAttribute("x2", "-1");
                        noteAnn.setAttribute("y2", "-1");
                        noteAnn.setAttribute("color-red", "255");
                        noteAnn.setAttribute("color-green", "255");
                        noteAnn.setAttribute("color-blue", "255");
                        noteAnn.setAttribute("opacity", "0");
                        noteAnn.setAttribute("text", jNote.getNoteData().trim());
                        noteAnn.setAttribute("user", jNote.getUserName().trim());
                        String nCreated = jNote.getCreated().trim();
                        // Stored creation times are reformatted to month/day/year hour:minute for
                        // display.
                        nCreated = StringHelper.formatDate(nCreated, "MM/dd/yy HH:mm");
                        noteAnn.setAttribute("date", nCreated);
                        annot.appendChild(noteAnn);
                    }
                }
                // annotation groups for each page
                String annotationType[] = {"99000", "99001", "99002", "99004"};
                int pageId = 0;
                // One page element is produced for each page id returned for this document and
                // revision.
                ArrayList<String> annotation = AnnotationDAO.getInstance().getPageIds(objId, revId);
                for (String strPageId : annotation) {
                    pageId = Integer.parseInt(strPageId);
                    // for annotation-type
                    Element annot_type = newDocument.createElement("annotation-type");
                    //for Journal Type
                    if (pageId == 0) {
                        // The journal group is attached only under page id 0, so notes appear in
                        // the reply only when 0 is among the returned page ids.
                        annot_type.appendChild(annot);
                    }
                    //For other
                    for (int i = 0; i < annotationType.length; i++) {
                        Element otherAnnot = newDocument.createElement("annotations");
                        otherAnnot.setAttribute("ID", annotationType[i]);
                        otherAnnot.setAttribute("acl", "" + userAcl);
                        // One query runs per page and type, so three pages cause twelve reads.
                        // Single quotes in revId are doubled so the value stays inside its quoted
                        // literal, and a null revId becomes the text null inside the quotes.
                        ArrayList<Annotation> annoList = AnnotationDAO.getInstance().readAnnotations("DOCUMENTID=" + objId + " AND REVISIONID='" + (revId == null ? null : revId.replace("'", "''")) + "' AND ANNOTATIONTYPE=" + annotationType[i] + " AND PAGEID=" + pageId);
                        for (Annotation annotationRecord : annoList) {
                            Element OtherAnnotNode = newDocument.createElement("annotation");
                            OtherAnnotNode.setAttribute("annotationID", "" + annotationRecord.getAnnotationId());
                            // The print flag from the annotation's stored ACL is copied onto a
                            // fresh ACL built from the user's value, and the combined value is
                            // what the client receives.
                            ACL annAcl = new ACL(annotationRecord.getAcl());
                            boolean print = annAcl.canPrint();
                            ACL userACL = new ACL(userAcl);
                            userACL.setPrint(print);
                            int annotationAcl = userACL.getACLValue();
                            if (UserDAO.getInstance().hasHighAuthority(krystalSession.getKrystalUser().getUserName(), annotationRecord.getUserName().toUpperCase()) >= 0) {
                                OtherAnnotNode.setAttribute("acl", "" + annotationAcl);
                            } else {
                                // Without authority the client gets the bitwise AND of stored and
                                // combined values; for example, stored 5 and combined 3 give 1.
                                OtherAnnotNode.setAttribute("acl", "" + (annotationRecord.getAcl() & annotationAcl));
                            }
                            OtherAnnotNode.setAttribute("action", "" + annotationRecord.getAction());
                            OtherAnnotNode.setAttribute("x1", "" + annotationRecord.getX1());
                            OtherAnnotNode.setAttribute("y1", "" + annotationRecord.getY1());
                            OtherAnnotNode.setAttribute("x2", "" + annotationRecord.getX2());
                            OtherAnnotNode.setAttribute("y2", "" + annotationRecord.getY2());
                            OtherAnnotNode.setAttribute("color-red", "" + annotationRecord.getColorRed());
                            OtherAnnotNode.setAttribute("color-green", "" + annotationRecord.getColorGreen());
                            OtherAnnotNode.setAttribute("color-blue", "" + annotationRecord.getColorBlue());
                            OtherAnnotNode.setAttribute("opacity", "" + annotationRecord.getOpacity());
                            OtherAnnotNode.setAttribute("text", annotationRecord.getText());
                            OtherAnnotNode.setAttribute("user", annotationRecord.getUserName());
                            // Stored dates are sent in the same month/day/year hour:minute form as
                            // journal notes.
                            String dateTime = StringHelper.formatDate(annotationRecord.getDate(), "MM/dd/yy HH:mm");
                            OtherAnnotNode.setAttribute("date", dateTime);
                            otherAnnot.appendChild(OtherAnnotNode);
                        }
                        annot_type.appendChild(otherAnnot);
                    }
                    // page element
                    Element page = newDocument.createElement("page");
                    page.setAttribute("ID", "" + pageId);
                    page.appendChild(annot_type);
                    rootElement.appendChild(page);
                }
                // The root is attached only after all pages are added, so any failure above leaves
                // no partial document to send.
                newDocument.appendChild(rootElement);
            } catch (Exception ee) {
                System.err.println("ViewerServlet::sendResponse(...): Exception");
                ee.printStackTrace();
                res.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                return;
            }
            // Only in debug mode does startTime get reported; it is always assigned before this
            // point, because the catch above returns.
            long endTime = Calendar.getInstance().getTimeInMillis();
            if (debugFlag) {
                System.out.println("Total time for reading annotations   ->" + (endTime - startTime) + " ms");
            }
            if (debugFlag) {
                System.out.println("ViewerServlet::sendResponse(...): Response = [" + newDocument + "]");
            }

            startTime = Calendar.getInstance().getTimeInMillis();
            // Indented output with an XML declaration is written.
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
            DOMSource dom = new DOMSource(newDocument);
            if (debugFlag) {
                // The debug copy is named after the document id and placed under the JVM temp
                // directory.
                File f3 = new File(System.getProperty("java.io.tmpdir") + objId + ".xml");
                FileOutputStream fos = new FileOutputStream(f3);
                transformer.transform(dom, new StreamResult(fos)); //Write a copy to a temp file for debug only
                fos.close();
                f3 = null;
            }
            // The full reply goes to the client here; exceptions from this point on are printed by
            // the outer catch and set no status.
            transformer.transform(dom, new StreamResult(outStream));

            endTime = Calendar.getInstance().getTimeInMillis();

            if (debugFlag) {
                System.out.println("Total time for xml transform  ->" + (endTime - startTime) + " ms");
                System.out.println("ViewerServlet::sendResponse(...):after writing object");
            }

            // killing the buffer
            outStream.flush();
            // Flushing and closing the servlet stream ends the reply, so nothing more can be
            // written to it.
            outStream.close();

            if (debugFlag) {
                System.out.println("ViewerServlet::sendResponse(...):Process completed successfully");
                System.out.println("Total time for response  ->" + (endTime - responseStartTime) + " ms");
                System.out.println("------------------------------------------------------------------");
            }
        } catch (Exception ee) {
            // Output or transform failures are only logged; by this point part of the reply may
            // already have gone out.
            System.err.println("ViewerServlet::sendResponse(...): sending data back to applet !");
            ee.printStackTrace();
        }
    }

    /**
     * Does no cleanup work.
     */
    @Override
    protected void finalize() {
    }

    /**
     * Parses the body as XML and, for command 20003, reads objId, revId and the user session into
     * the fields before saving edits. The reply is then always attempted, using the parsed request
     * document when parsing succeeded.
     */
    private void receiveRequest(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        if (debugFlag) {
            System.out.println("ViewerServlet::receiveRequest(...)" + request);
        }

        try {
            InputStream in = request.getInputStream();
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            // External general and parameter entities are turned off and entity references are
            // left unexpanded, so parsing the client body does not pull in outside entity content.
            dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbFactory.setExpandEntityReferences(false);
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document requestDocument = dBuilder.parse(in);
            // The first child node is cast to Element; if the body starts with a comment or
            // processing instruction, the cast throws and the catch below still sends a reply.
            Element elem = (Element) requestDocument.getFirstChild();
            String command = elem.getAttribute("command");
            if (command != null) {
                // Only 20003 saves anything; any other command value just leads to a reply being
                // sent.
                if (command.equals("20003")) {
                    objId = Integer.parseInt(request.getParameter("objId"));
                    revId = request.getParameter("revId");
                    krystalSession = (KrystalSession) request.getSession().getAttribute("KRYSTAL_SESSION");
                    saveChangedAnnotations(requestDocument);
                }
            }
            in.close();

            // When the save path ran, the reply is built after saving, so it reflects the new
            // annotations.
            sendResponse(request, response, requestDocument);

        } catch (Exception e) {

            if (debugFlag) {
                e.printStackTrace(System.out);
            }
            // Any parse or save error still produces a reply, with no request document.
            sendResponse(request, response, null);
        } catch (Throwable t) {
            // Errors that are not Exceptions are printed only in debug mode, and no reply is sent
            // for them.
            if (debugFlag) {
                t.printStackTrace(System.out);
            }
        }
    } // receiveRequest method ends

    public static void main(String args[]) {
        HttpServletRequest request = null;
        HttpServletResponse response = null;

        try {
            ViewerServlet cs = new ViewerServlet();
            // With null request and response, getRemoteAddr throws NullPointerException, which the
            // catch below prints.
            cs.doGet(request, response);
            cs.doPost(request, response);

        } catch (Exception e) {
            e.printStackTrace(System.out);
        }
    }

    /**
     * Reads a whole file into a byte array sized from File.length, so the result's length matches
     * the size reported before reading.
     */
    public static byte[] getBytesFromFile(File file) throws IOException {
        InputStream is = new FileInputStream(file);

        // Get the size of the file
        long length = file.length();
        System.out.println(length);

        // You cannot create an array using a long type.
        // It needs to be an int type.
        // Before converting to an int type, check
        // to ensure that file is not larger than Integer.MAX_VALUE.
        if (length > Integer.MAX_VALUE) {
            // File is too large
            System.out.println("FILE IS TOO LARGE");
        }

        // Create the byte array to hold the data
        byte[] bytes = new byte[(int) length];

        // Read in the bytes
        int offset = 0;
        int numRead = 0;
        // Each read fills from the current offset. For a 10-byte file returning 6 and then 4
        // bytes, offset reaches 10 and the loop stops; a -1 before that also stops it.
        while (offset < bytes.length && (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0) {
            offset += numRead;
        }

        // Ensure all the bytes have been read in
        if (offset < bytes.length) {
            is.close();
            throw new IOException("Could not completely read file " + file.getName());
        }

        // Close the input stream and return bytes
        is.close();
        return bytes;
    }

    /**
     * Applies the client's add, edit and delete requests from a reply-shaped document (page,
     * annotation-type, annotations, annotation) and writes an audit entry for each change. It then
     * resets the document's annotation flag from the stored count. Any exception stops the
     * remaining items and the flag update, but changes already written stay written.
     */
    public void saveChangedAnnotations(Document saveDocument) {
        try {
            // Without a user session or write permission on the document's class, nothing is saved
            // and no error is raised; the caller still sends the reply.
            if (krystalSession == null || !new AccessControlManager().getACL(DocumentDAO.getInstance().readDocumentById(objId).getClassId(), "DC", krystalSession.getKrystalUser()).canWrite()) {
                return;
            }
            Element elem = (Element) saveDocument.getFirstChild();
            // getElementsByTagName searches all descendants, so page elements nested at any depth
            // under the root are found.
            NodeList pageList = elem.getElementsByTagName("page");
            int pageCount = pageList.getLength();
            System.out.println(" page count = " + pageCount);

            for (int i = 0; i < pageCount; i++) {
                Element pageElement = (Element) pageList.item(i);
                String id = pageElement.getAttribute("ID");
                int pageNumber = Integer.parseInt(id);


                Element annotationElement = null;
                // Only the first annotation-type under each page is processed.
                NodeList annNode = pageElement.getElementsByTagName("annotation-type");
                if (annNode != null) {
                    if (annNode.getLength() > 0) {
                        annotationElement = (Element) annNode.item(0);
                    }
                }
                if (annotationElement != null) {

                    // Each annotations element is one group whose ID is the type code, such as
                    // 99000 or the journal id 99003.
                    NodeList listOfAnnotationTypes = annotationElement.getElementsByTagName("annotations");

                    int count = listOfAnnotationTypes.getLength();

                    for (int k = 0; k < count; k++) {
                        Element annotations = (Element) listOfAnnotationTypes.item(k);
                        String groupAcl = annotations.getAttribute("acl");
                        // An absent or empty group acl falls back to 255, and each annotation
                        // without its own acl inherits the group value.
                        int gAcl = 255;
                        if (groupAcl != null) {
                            if (!groupAcl.equals("")) {
                                gAcl = Integer.parseInt(groupAcl);
                            }
                        }
                        String annotationID = annotations.getAttribute("ID");

                        NodeList listOfAnnotations = annotations.getElementsByTagName("annotation");

                        int annotationCount = listOfAnnotations.getLength();
                        for (int j = 0; j < annotationCount; j++) {
                            Element annotation = (Element) listOfAnnotations.item(j);
                            // "-1" marks a new item; any other value is parsed as an existing id,
                            // and a non-numeric value throws and ends the save.
                            String ID = annotation.getAttribute("annotationID");
                            // for journal
                            int annId = Integer.parseInt(ID);//-1 add, otherwise update

                            // for annotation
                            String aclValue = annotation.getAttribute("acl");
                            // DOM getAttribute returns an empty string for a missing attribute, so
                            // these null fallbacks do not apply; the empty-string checks below
                            // supply the real defaults.
                            String x1Value = annotation.getAttribute("x1") != null ? annotation.getAttribute("x1") : "-1";
                            String x2Value = annotation.getAttribute("x2") != null ? annotation.getAttribute("x2") : "-1";
                            String y1Value = annotation.getAttribute("y1") != null ? annotation.getAttribute("y1") : "-1";
                            String y2Value = annotation.getAttribute("y2") != null ? annotation.getAttribute("y2") : "-1";
                            String anntext = annotation.getAttribute("text") != null ? annotation.getAttribute("text") : " ";
                            String color_redValue = annotation.getAttribute("color-red") != null ? annotation.getAttribute("color-red") : "0";
                            String color_blueValue = annotation.getAttribute("color-blue") != null ? annotation.getAttribute("color-blue") : "0";
                            String color_greenValue = annotation.getAttribute("color-green") != null ? annotation.getAttribute("color-green") : "0";
                            String opacityValue = annotation.getAttribute("opacity") != null ? annotation.getAttribute("opacity") : "-1";
                            String date = annotation.getAttribute("date") != null ? annotation.getAttribute("date") : "";
                            // The annotation's own acl wins over the group's; for example, group
                            // 255 with acl "7" gives 7, and an empty acl keeps 255.
                            int acl = gAcl;
                            if (aclValue != null) {
                                if (!aclValue.equals("")) {
                                    acl = Integer.parseInt(aclValue);
                                }
                            }
                            // A missing coordinate becomes -1, a missing color becomes 0, and a
                            // missing opacity also becomes 0, not the -1 set above.
                            x1Value = !x1Value.equals("") ? x1Value : "-1"; //X1
                            x2Value = !x2Value.equals("") ? x2Value : "-1"; //X2
                            y1Value = !y1Value.equals("") ? y1Value : "-1";//Y1
                            y2Value = !y2Value.equals("") ? y2Value : "-1";//Y2
                            color_redValue = !color_redValue.equals("") ? color_redValue : "0"; //color red
                            color_greenValue = !color_greenValue.equals("") ? color_greenValue : "0"; //color green
                            color_blueValue = !color_blueValue.equals("") ? color_blueValue : "0"; //color blue
                            opacityValue = !opacityValue.equals("") ? opacityValue : "0"; //opacity


                            int x1 = Integer.parseInt(x1Value); //X1
                            int x2 = Integer.parseInt(x2Value);//X2
                            int y1 = Integer.parseInt(y1Value);//Y1
                            int y2 = Integer.parseInt(y2Value);//Y2
                            String actionValue = annotation.getAttribute("action") != null ? annotation.getAttribute("action") : "1";
                            // Only the value 2 means delete; an absent action counts as 1.
                            actionValue = !actionValue.equals("") ? actionValue : "1"; // action 1:add/edit 2:delete
                            int action = Integer.parseInt(actionValue);

                            //JOURNAL
                            if (annotationID.equals("99003")) {
                                // Note text is taken as sent, while the author is always the
                                // session user, not the user attribute in the request.
                                String text = annotation.getAttribute("text");
                                String user = krystalSession.getKrystalUser().getUserName();
                                // A note with id -1 is always added, whatever its action. Existing
                                // notes are deleted only when action is 2; any other action on an
                                // existing note changes nothing.
                                if (ID.equals("-1")) {
                                    JournalNote jNote = new JournalNote();
                                    jNote.setDocumentId(objId);
                                    jNote.setNoteData(text);
                                    jNote.setUserName(user);
                                    JournalNoteDAO.getInstance().addJournalNote(jNote);
                                    AuditLogManager.log(new AuditLogRecord(objId, "D", "Created", user, ipAddress, 2, "Journal Note"));
                                } else if (action == 2) {
                                    // The delete is scoped to this document id as well as the note
                                    // id.
                                    JournalNoteDAO.getInstance().deleteJournalNote(annId, objId);
                                    AuditLogManager.log(new AuditLogRecord(objId, "D", "Deleted", user, ipAddress, 2, "Journal Note"));
                                }
                            } else {
                                String annotationType = "";
                                // Any other group id leaves the type name empty, so the audit text
                                // reads "Annotation Type:" with no name.
                                if (annotationID.equalsIgnoreCase("99000")) {
                                    annotationType = "HIGHLIGHT";
                                } else if (annotationID.equalsIgnoreCase("99001")) {
                                    annotationType = "BLACKOUT";
                                } else if (annotationID.equalsIgnoreCase("99002")) {
                                    annotationType = "STICKYNOTE";
                                } else if (annotationID.equalsIgnoreCase("99004")) {
                                    annotationType = "RUBBERSTAMP";
                                }
                                Annotation annotationObj = new Annotation();


                                // Deletion is decided before the id check, so a delete with id -1
                                // is passed to deleteAnnotation with -1.
                                if (action == 2) {
                                    String user = krystalSession.getKrystalUser().getUserName();
                                    AnnotationDAO.getInstance().deleteAnnotation(annId, objId);
                                    AuditLogManager.log(new AuditLogRecord(objId, "D", "Deleted", user, ipAddress, 2, "Annotation Type:" + annotationType));
                                } else {
                                    annotationObj.setAnnotationId(annId);
                                    annotationObj.setAcl(acl);
                                    // Saved records always carry action 1, since deletions never
                                    // reach this branch.
                                    annotationObj.setAction(1);
                                    annotationObj.setAnnotationType(Integer.parseInt(annotationID));
                                    annotationObj.setX1(x1);
                                    annotationObj.setY1(y1);
                                    annotationObj.setX2(x2);
                                    annotationObj.setY2(y2);
                                    annotationObj.setColorRed(Integer.parseInt(color_redValue));
                                    annotationObj.setColorGreen(Integer.parseInt(color_greenValue));
                                    annotationObj.setColorBlue(Integer.parseInt(color_blueValue));
                                    annotationObj.setText(anntext);
                                    annotationObj.setOpacity(Integer.parseInt(opacityValue));
                                    annotationObj.setDocumentId(objId);
                                    annotationObj.setRevisionId(revId);
                                    // Ownership is set to the session user on both add and update,
                                    // so an edit by another user takes over the record.
                                    annotationObj.setUserName(krystalSession.getKrystalUser().getUserName());
                                    annotationObj.setDate(date);
                                    annotationObj.setPageId(pageNumber); //Page Id
                                    String user = krystalSession.getKrystalUser().getUserName();
                                    // An id of -1 inserts a new record; any other id updates the
                                    // record with that id.
                                    if (ID.equals("-1")) {
                                        AnnotationDAO.getInstance().addAnnotation(annotationObj);
                                        AuditLogManager.log(new AuditLogRecord(objId, "D", "Created", user, ipAddress, 2, "Annotation Type:" + annotationType));
                                    } else {
                                        AnnotationDAO.getInstance().updateAnnotation(annotationObj);
                                        AuditLogManager.log(new AuditLogRecord(objId, "D", "Edited", user, ipAddress, 2, "Annotation Type:" + annotationType));
                                    }
                                }
                            } // IF IS NOT JOURNAL END
                        }
                    }
                }
            }
            // The document is read again after all changes so the flag is set from the stored
            // annotation count for this revision.
            com.torretro.dms.data.Document document = DocumentDAO.getInstance().readDocumentById(objId);
            if (AnnotationDAO.getInstance().getAnnotationCount(objId, revId) > 0) {
                // ORing in Hit.ANNOTATION sets that bit and keeps the others, so the flag stays
                // set however many saves follow.
                document.setHasNote((byte) (document.getHasNote() | Hit.ANNOTATION));
                DocumentDAO.getInstance().updateDocument(document);
            } else {
                // With no annotations left, the flags go through Hit so that only hasAnnotation is
                // cleared and the other flags are written back unchanged.
                Hit hit = new Hit();
                hit.setProperties(document.getHasNote());
                hit.hasAnnotation = false;
                document.setHasNote(hit.getProperties());
                DocumentDAO.getInstance().updateDocument(document);
            }


        } // end of the first TRY
        catch (Exception e) {
            // Failures are only printed; the caller gets no signal and goes on to send the reply.
            e.printStackTrace(System.out);
        }
    }

}
