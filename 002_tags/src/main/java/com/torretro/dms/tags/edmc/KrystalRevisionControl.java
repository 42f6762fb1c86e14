/*
 * Renders and handles the revision-control pages of a JSP tag: listing the current user's
 * checked-out documents, the form for adding a new document, the upload that creates it, the
 * check-in form, the check-in upload, cancelling a checkout, and starting a checkout. doStartTag
 * loads the per-session state object, then action dispatches on the inherited mode so that at most
 * one of these runs per tag use. Each one writes its HTML straight to the page output. The two
 * upload handlers parse a multipart request and save the file part to a temporary path built from
 * the user name and session id. They collect the index fields named by the document class's index
 * definitions, pass everything to the archiver or revision manager, and delete the temporary file
 * after success. Most failures are handed to the session's exception handler instead of being
 * thrown to the page.
 */
package com.torretro.dms.tags.edmc;

import com.torretro.dms.archiver.ImportObjectArchiver;
import com.torretro.dms.data.AuditLogRecord;
import com.torretro.dms.data.CheckedOutObject;
import com.torretro.dms.data.DocumentClass;
import com.torretro.dms.data.Hit;
import com.torretro.dms.data.IndexDefinition;
import com.torretro.dms.dataaccess.CheckedOutObjectDAO;
import com.torretro.dms.dataaccess.DocumentClassDAO;
import com.torretro.dms.dataaccess.DocumentDAO;
import com.torretro.dms.db.KrystalSession;
import com.torretro.dms.manager.AccessControlManager;
import com.torretro.dms.manager.AuditLogManager;
import com.torretro.dms.manager.DocumentManager;
import com.torretro.dms.manager.IndexRecordManager;
import com.torretro.dms.manager.RevisionManager;
import com.torretro.dms.security.ACL;
import com.torretro.dms.tags.BaseTag;
import com.torretro.dms.tags.common.KrystalObjectTag;
import com.torretro.dms.util.FileUploadProgressListener;
import com.torretro.dms.util.StringHelper;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.servlet.jsp.JspException;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * Uses the inherited request, response, session, out and mode fields, which are read only after
 * super.init(pageContext) has run in doStartTag.
 */
public class KrystalRevisionControl extends BaseTag implements KrystalObjectTag {
    /**
     * Mode value that selects checkOutDocument in action; modes 1 to 6 are matched there as plain
     * literals.
     */
    public static final byte MODE_CHECKOUT = 7;
    /**
     * Holds the signed-in user and the exception handler. It is reloaded from the HTTP session on
     * every doStartTag, so a tag instance reused across requests reads the current session's
     * state.
     */
    private KrystalSession krystalSession = null;

    /**
     * Entry point of the tag. It prepares the inherited fields, loads the session state and runs
     * the action for the current mode. It then skips the tag body because the action writes all
     * the output itself.
     */
    public int doStartTag() throws JspException {
        /* initialize variables */
        super.init(pageContext);

        // Must come before action(): every action reads the user name or the exception handler
        // through this field.
        this.krystalSession = (KrystalSession) this.session.getAttribute("KRYSTAL_SESSION");

        action();
        return SKIP_BODY;
    }

    /**
     * Lets the rest of the JSP page render after the tag.
     */
    public int doEndTag() throws JspException {
        return EVAL_PAGE;
    }

    /* escapes text that is written into HTML markup */
    private static String escapeHtml(String text) {
        // Null passes through unchanged, so a request parameter that may be missing can be handed
        // in directly.
        if (text == null) {
            return null;
        }
        // The ampersand is replaced first; otherwise the entities made by the later replacements
        // would be escaped again, and "<" would become "&amp;lt;" instead of "&lt;". Example:
        // a"b<c becomes a&quot;b&lt;c.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    /**
     * Writes one table row for each document the current user has checked out. Each row links to
     * the document, its indexes, its revision history, cancelling the checkout and the check-in
     * form. With no checkouts, a single message row is written instead.
     */
    public void list() {
        try {
            // The lookup is keyed by the session user's name, so only that user's checkouts
            // appear.
            ArrayList<CheckedOutObject> checkedOutObjectList = CheckedOutObjectDAO.getInstance().readCheckedOutObjectsByUser(this.krystalSession.getKrystalUser().getUserName());
            if (checkedOutObjectList.size() > 0) {
                // The header cells are written only when there is at least one row for them to
                // describe.
                this.out.println("<th colspan=\"3\"></th>");
                this.out.println("<th>Document class</th>");
                this.out.println("<th>Checkout Path</th>");
                this.out.println("<th style=\"text-align=center;\">Date time</th>");
                this.out.println("<th colspan=\"2\"></th>");
                for (CheckedOutObject checkOutObject : checkedOutObjectList) {
                    String checkoutDate = checkOutObject.getCheckOutDate();
                    // Reformats the stored checkout date for display as month/day/two-digit year
                    // plus 24-hour time.
                    checkoutDate = StringHelper.formatDate(checkoutDate, "MM/dd/yy HH:mm");
                    String revId = checkOutObject.getRevisionId();
                    int objId = checkOutObject.getDocumentId();
                    String checkOutPath = checkOutObject.getCheckOutPath();
                    // The class is read again by name for each row to get its description and
                    // numeric id, which the check-in link carries.
                    DocumentClass documentClass = DocumentClassDAO.getInstance().readDocumentClassByName(checkOutObject.getClassName());
                    String className = documentClass.getClassName();
                    String classDescription = documentClass.getClassDescription();
                    short docClassId = documentClass.getClassId();
                    this.out.println("<tr>");
                    this.out.println("<td style=\"width:22px;text-align=center;\">");
                    // objId and revId together select the exact revision that was checked out.
                    this.out.println("<a  target=\"_new\" href=\"showObject.jsp?objId=" + objId + "&hasNote=false &revId=" + revId + "\" title=\"View document\" onmouseover=\"self.status='View document';return true;\" onmouseout=\"self.status=''; return true;\" onfocus=\"if(this.blur)this.blur();\"><img border=\"0\" src=\"./images/viewDoc.gif\" width=\"16\" height=\"16\" hspace=\"0\" vspace=\"0\"></a>");
                    this.out.println("</td>");
                    this.out.println("<td style=\"width:22px;text-align=center;\">");
                    // viewIndices is a page script function, called with the document id, the
                    // revision and the class name.
                    this.out.println("<a  href=\"#\" onClick=\"viewIndices('" + objId + "','" + revId + "','" + className + "')\"  title=\"View indexes\" onmouseover=\"self.status='View indexes';return true;\" onmouseout=\"self.status=''; return true;\" onfocus=\"if(this.blur)this.blur();\"><img border=\"0\" src=\"./images/indexField.gif\" width=\"16\" height=\"16\" hspace=\"0\" vspace=\"0\"></a>");
                    this.out.println("</td>");
                    this.out.println("<td style=\"width:22px;text-align=center;\">");
                    // History belongs to the whole document, so only objId is passed.
                    this.out.println("<a  href=\"./revisionHistory.jsp?objId=" + objId + "\" title=\"Revision history\" onmouseover=\"self.status='Revision history';return true;\" onmouseout=\"self.status=''; return true;\"  onfocus=\"if(this.blur)this.blur();\"><img border=\"0\" src=\"./images/revHistory.gif\" width=\"16\" height=\"16\" hspace=\"0\" vspace=\"0\"></a>");
                    this.out.println("</td>");

                    // This cell and the next two repeat the same view link, so clicking the class,
                    // the path or the date also opens the document.
                    this.out.println("<td ><a  target=\"_new\" href=\"showObject.jsp?objId=" + objId + "&hasNote=false&revId=" + revId + "\" title=\"View Document\" onmouseover=\"self.status='View Document';return true;\" onmouseout=\"self.status=''; return true;\">" + classDescription + " (" + className + ")</a></td>");
                    this.out.println("<td ><a  target=\"_new\" href=\"showObject.jsp?objId=" + objId + "&hasNote=false&revId=" + revId + "\" title=\"View Document\" onmouseover=\"self.status='View Document';return true;\" onmouseout=\"self.status=''; return true;\">" + checkOutPath + "</a></td>");
                    this.out.println("<td style=\"width:120px;text-align=center;\"><a  target=\"_new\" href=\"showObject.jsp?objId=" + objId + "&hasNote=false&revId=" + revId + "\" title=\"View Document\" onmouseover=\"self.status='View document';return true;\" onmouseout=\"self.status=''; return true;\">" + checkoutDate + "</a></td>");


                    this.out.println("<td style=\"width:22px;text-align=center;\">");
                    // Cancels this checkout through cancelCheckout.jsp, passing the document and
                    // the revision.
                    this.out.println("<a  href=\"./cancelCheckout.jsp?objId=" + objId + "&revId=" + revId + "\" title=\"Cancel document checkout\" onmouseover=\"self.status='Cancel document checkout';return true;\" onmouseout=\"self.status=''; return true;\" onfocus=\"if(this.blur)this.blur();\"><img border=\"0\" src=\"./images/cancelCheckout.gif\" width=\"16\" height=\"16\" hspace=\"0\" vspace=\"0\"></a>");
                    this.out.println("</td>");
                    this.out.println("<td style=\"width:22px;text-align=center;\">");
                    // Carries objId, classDesc, revId and docClassId, which are the request
                    // parameters edit() reads to build the check-in form.
                    this.out.println("<a  href=\"./checkIn.jsp?objId=" + objId + "&classDesc=" + classDescription + "&revId=" + revId + "&docClassId=" + docClassId + "\" title=\"Check In\" onmouseover=\"self.status='Check In';return true;\" onmouseout=\"self.status=''; return true;\" onfocus=\"if(this.blur)this.blur();\" onfocus=\"if(this.blur)this.blur();\"><img border=\"0\" src=\"./images/checkIn.gif\" width=\"16\" height=\"16\" hspace=\"0\" vspace=\"0\"></a>");
                    this.out.println("</td>");
                    this.out.println("</tr>");
                }
            } else {
                // Shown when the user has nothing checked out.
                this.out.println("<tr><td> No documents checked out. <a href=\"/workspace.jsp\">Click here to continue.</a></td></tr>\n");
            }

            // Only the closing tag is written here; the opening table tag comes from the
            // surrounding page.
            this.out.println("</table>\n");
        } catch (Exception e) {
            // Failures go to the session's exception handler and the page keeps rendering.
            this.krystalSession.getExceptionHandler().addException("Error in reading Revision Control", e);
            e.printStackTrace();
        }
    }

    /**
     * Builds the form for adding a document. It offers a class selector limited to the classes the
     * user may create in. Once a class is chosen, it adds a file input, one text input for each
     * index of that class, a comments box and the submit controls. The selector calls submitForm
     * on change, and when the request then carries a className, the per-class fields are added.
     */
    public void add() {
        String className = "";
        if (this.request.getParameter("className") != null) {
            className = this.request.getParameter("className");
        } else {
            // "##" is the sentinel for no class chosen; it matches the value of the placeholder
            // option.
            className = "##";
        }

        try {
            this.out.println("<table class=\"datatable\">");
            // Only classes flagged for display are offered; the string is passed to the DAO as a
            // filter condition.
            ArrayList<DocumentClass> documentClassList = DocumentClassDAO.getInstance().readDocumentClasses("DISPLAY = 'Y'");
            if (documentClassList.size() > 0) {
                this.out.println("<th colspan=\"2\">Document details</th>");
                this.out.println("<tr><td colspan=\"2\">Fields marked with <font color=\"red\">*</font> are mandatory.</td></tr>");
                this.out.println("<tr>\n");
                this.out.println("<td> Select document class <font color=\"red\">*</font></td>");
                this.out.println("<td>\n");
                this.out.println("<select name=\"className\" onChange=\"submitForm();\">\n");
                this.out.println("<option value=\"##\">Select document class</option>\n");
                for (DocumentClass documentClass : documentClassList) {
                    String docClassName = documentClass.getClassName();
                    String docClassDescription = documentClass.getClassDescription();
                    int docClassId = documentClass.getClassId();
                    AccessControlManager aclManager = new AccessControlManager();
                    // Each class's ACL is read for the session user with object type DC. Classes
                    // without create rights are left out of the list.
                    ACL acl = aclManager.getACL(docClassId, "DC", this.krystalSession.getKrystalUser());
                    if (acl.canCreate()) {
                        // Marks the class that came in on the request as selected, so the choice
                        // survives the resubmission.
                        if (docClassName.equals(className))
                            this.out.println("<option value=\"" + docClassName + "\" selected >" + docClassDescription + "</option>\n");
                        else {
                            this.out.println("<option value=\"" + docClassName + "\">" + docClassDescription + "</option>\n");
                        }
                    }
                }
                this.out.println("</select>\n");
                this.out.println("</td>\n");
                this.out.println("</tr>\n");
                // The per-class fields appear only once a real class has been chosen.
                if (!(className.equals("##"))) {
                    this.out.println("<tr>\n");
                    this.out.println("<td>Select document <font color=\"red\">*</font></td>\n");
                    this.out.println("<td>\n");
                    this.out.println("<input type=\"file\" name=\"fileDocument\" style='width:250px'>\n");
                    this.out.println("</td>\n");
                    this.out.println("</tr>\n");
                    // Read again by the name from the request to get its index definitions.
                    DocumentClass documentClass = DocumentClassDAO.getInstance().readDocumentClassByName(className);
                    int maxLength = 0;
                    for (IndexDefinition indexDefinition : documentClass.getIndexDefinitions()) {
                        // The limit is reset to 60 for each index and then lowered to the index's
                        // own maximum. An index with a maximum of 10 gets maxlength 10; one with
                        // 200 gets 60.
                        maxLength = 60;
                        if (indexDefinition.getIndexMaxLength() < maxLength)
                            maxLength = indexDefinition.getIndexMaxLength();
                        this.out.println("<tr>\n");
                        this.out.println("<td> " + indexDefinition.getIndexDisplayName() + "</td>\n");
                        this.out.println("<td>\n");
                        // The input is named after the index column, which insert() matches
                        // against the class's index definitions. The tag is left open here, and
                        // one of the branches below adds the type-specific attributes and the
                        // closing bracket.
                        this.out.println("<input type=\"text\"  size=\"30\" name=\"" + indexDefinition.getIndexColumnName() + "\" value=\"\" maxlength=\"" + maxLength + "\"");
                        // Date indexes (type D) refuse typing and pasting, so a value can come
                        // only from the date picker linked beside the field.
                        if (indexDefinition.getIndexType().equals("D")) {
                            this.out.println(" onkeypress=\"return false;\" onpaste=\"return false;\">\n");
                            this.out.println(" <a href=\"javascript:void(0);\"onClick=\"displayDatePicker('" + indexDefinition.getIndexColumnName() + "', false);\" title=\"Calendar\" onmouseover=\"self.status='Calendar';return true;\" onmouseout=\"self.status=''; return true;\"><img src=\"/images/cal.gif\" hspace=\"2\" vspace=\"2\" border=\"0\" align=\"absmiddle\" alt=\"View Calendar\" height=\"16\" width=\"16\" /></a>");
                        } else if (indexDefinition.getIndexType().equals("N"))
                            this.out.println(" onkeypress=\"if (event.keyCode < 45 || event.keyCode > 57) event.returnValue = false;\" onpaste=\"return false;\">\n");
                        else {
                            // Any other index type gets plain text entry with no key filter.
                            this.out.println(" >\n");
                        }
                        // Each field gets its own empty suggestion popup, keyed by column name.
                        printAutoCompleteTable(indexDefinition.getIndexColumnName());
                        this.out.println("</td>\n");
                        this.out.println("</tr>\n");
                    }
                    this.out.println("<tr>");
                    this.out.println("<td> Comments </td>");
                    this.out.println("<td>");
                    this.out.println("<textarea rows=\"5\" cols=\"62\"  name=\"comments\"></textarea>");
                    this.out.println("</td>");
                    this.out.println("</tr>");

                    // A new document has no id yet and starts at revision 1.0; these hidden fields
                    // carry that into the posted form.
                    this.out.println("<input type=\"hidden\" name=\"objId\" value=\"0\">");
                    this.out.println("<input type=\"hidden\" name=\"revId\" value=\"1.0\"> ");
                    this.out.println("<th colspan=\"2\" style=\"text-align:center;\">");
                    this.out.println("<input type=\"submit\" name=\"btnSubmit\" value=\"Save\" class=\"inputctl\" >&nbsp;");
                    this.out.println("<input type=\"reset\" value=\"Reset\" name=\"btnReset\" class=\"inputctl\" ></th>");
                }//if
            } else {
                this.out.println("<tr><td>");
                this.out.println("No document class found. <a href=\"workspace.jsp\">Click here to continue.</a>");
                this.out.println("</tr></td>");
            }

            // The table opened at the start is closed on both branches.
            this.out.println("</table>");
        } catch (Exception e) {
            this.krystalSession.getExceptionHandler().addException("Error in adding Revision Control", e);
            e.printStackTrace();
        }
    }

    /**
     * Writes an empty, absolutely positioned popup and table whose ids end with the index column
     * name, for example menu-popupDOCNO and completeTableDOCNO, so that page script can find them
     * by id and fill them.
     */
    private void printAutoCompleteTable(String indexName) throws Exception {

        this.out.println("<br><div style=\"padding:0px;position:absolute;\" id=\"menu-popup" + indexName + "\" >");
        this.out.println("<table class='popupTable' style=\"padding:0px;margin: 0px auto;width:200;border:1px solid #a2c5eb;\" id=\"completeTable" + indexName + "\"></table>");
        this.out.println("</div>");
    }

    /**
     * Handles the multipart post from the add form. It saves the uploaded file to a temp path and
     * reads the class name, comments and index values from the fields. It archives the file as
     * revision 1.0 of a new document, logs the creation and reports the outcome. Documents of
     * class id 1 are sent to the attachment page instead of getting a message.
     */
    public void insert() {
        try {
            String errMsg = "";
            String userName = this.krystalSession.getKrystalUser().getUserName();
            // No upload is attempted once the repository holds 5000 or more documents, and in that
            // case the request body is not parsed at all.
            if (DocumentDAO.getInstance().countTotalDocuments() >= 5000) {
                this.out.println("<table class=\"datatable\"><tr><td><h3 style='color:red'>Document could not be captured</h3><h4 style='color:blue'>Total number of documents in repository exceeded limit.</h4></td></tr></table>");
                return;
            }
            // The session id keeps the temp names of two sessions of the same user apart.
            String sessionid = this.session.getId();/*for uniqueness while saving in temporary directory*/

            String tempFilePath = System.getProperty("java.io.tmpdir");
            // A separator is added only when the temp directory lacks one, so "/tmp" and "/tmp/"
            // both give "/tmp/" before the name is appended.
            if (!tempFilePath.endsWith("/") && !tempFilePath.endsWith("\\")) {
                tempFilePath = tempFilePath + System.getProperty("file.separator");
            }
            // Example: user u1 with session ABC gives /tmp/u1_ABC. Every file part in this request
            // is written to this one path, so a later part overwrites an earlier one.
            tempFilePath = tempFilePath + userName + "_" + sessionid;
            // Set when writing a file part fails; at the end it selects the error message over the
            // other outcomes.
            boolean open = false;
            String className = "";
            String fileName = "";
            String ext = "";
            String comments = "";

            File file = null;
            boolean success = false;
            // Create a factory for disk-based file items
            FileItemFactory factory = new DiskFileItemFactory();
            // Create a new file upload handler
            ServletFileUpload upload = new ServletFileUpload(factory);
            // Stored in the session before parsing starts, so other requests in the same session
            // can read the upload progress while this one is still receiving the body.
            FileUploadProgressListener listener = new FileUploadProgressListener();
            upload.setProgressListener(listener);
            this.session.setAttribute("LISTENER", listener);

            // Maps index column names to submitted values; it gets entries only for columns that
            // the chosen class defines.
            Hashtable<String, String> indexRecord = new Hashtable<String, String>();
            String returnObjId = "";
            String name = "";
            String value = "";

                /* Parse the request */
            List listItems = upload.parseRequest(this.request);

            // This first pass picks up className and comments and writes the file. Index fields
            // are read in a second pass, because the class, and so its index definitions, is known
            // only after this loop.
            Iterator fileItemIterator = listItems.iterator();
            FileItem item = null;
            while (fileItemIterator.hasNext()) {
                item = (FileItem) fileItemIterator.next();

                if (item.isFormField()) {
                    name = item.getFieldName();
                    value = item.getString();
                        /* save the file parameters */
                    if (name.equals("className")) {
                        className = value;
                    } else if (name.equals("comments")) {
                        comments = value;
                    }
                } else /* item is file */ {
                    try {
                        fileName = item.getName();

                        // The extension is the text after the last dot, so report.v2.pdf gives
                        // pdf; a name without a dot gives an empty extension.
                        ext = fileName.lastIndexOf('.') < 0 ? "" : fileName.substring(fileName.lastIndexOf('.') + 1);
                        file = new File(tempFilePath);
                        item.write(file);
                    } catch (Exception ex) {
                        // A failed write does not stop the loop; its message is kept and shown in
                        // place of a success line.
                        open = true;
                        errMsg = ex.getMessage();
                        ex.printStackTrace();
                    }
                }
            }//end of while
            // File.length is 0 both for an empty upload and for a file that was never written, and
            // either case skips archiving. The final message then depends on open. With no file
            // part at all, file stays null and this check throws into the outer handler.
            if (file.length() > 0) {
                DocumentClass documentClass = DocumentClassDAO.getInstance().readDocumentClassByName(className);
                String indexValue = "";
                String indexName = "";

                // Every form field is scanned again for each index definition; when a column name
                // occurs more than once, the last value wins.
                for (IndexDefinition indexDefinition : documentClass.getIndexDefinitions()) {
                    indexName = indexDefinition.getIndexColumnName();


                    Iterator indexFieldsIterator = listItems.iterator();
                    while (indexFieldsIterator.hasNext()) {
                        FileItem fileItem = (FileItem) indexFieldsIterator.next();
                        if (fileItem.isFormField()) {
                            name = fileItem.getFieldName();
                            value = fileItem.getString();
                            if (name.equals(indexName)) {
                                indexValue = value;
                                indexRecord.put(indexName, indexValue);
                            }
                            // DOCID is read only inside this index scan and is used only by the
                            // attachment branch below, as the parent document id.
                            if (name.equals("DOCID")) {//special attachment case
                                returnObjId = value;
                            }
                        }
                    }//for collection
                }//for list
                ImportObjectArchiver oa = new ImportObjectArchiver();
                // Stored as a new document with id argument 0 and revision "1.0", matching the
                // hidden fields that add() writes. The returned id is the one the audit record
                // refers to.
                int documentId = oa.uploadDocument(documentClass, 0, "1.0", indexRecord, file, comments, ext, userName);
                AuditLogManager.log(new AuditLogRecord(documentId, "D", "Created", userName, this.request.getRemoteAddr()));
                success = true;
                // The temp file is removed only after the upload and the audit log have returned
                // without throwing.
                file.delete();

                // Class id 1 takes the attachment path. A second audit entry is written against
                // the parent document from DOCID, and a script sends the browser to that parent's
                // attachment list, so the result table below is not written.
                if (documentClass.getClassId() == 1) {    // if document is attachment then redirect accordingly
                    AuditLogManager.log(new AuditLogRecord(Integer.parseInt(returnObjId), "D", "Created", this.krystalSession.getKrystalUser().getUserName(), this.request.getRemoteAddr(), 2, "ATTACHMENT"));
                    String redirectUrl = "/attachedDocuments.jsp?action=add&objId=" + returnObjId + "&revId=1.0";
                    this.out.println("<script>window.location.href='" + redirectUrl + "'</script>");
                    return;
                }
            }//if
            this.out.println("<table class=\"datatable\"><tr><td>");
            // success without open means the archive step ran and no file write failed. open takes
            // priority over the zero-length message.
            if (success && !open) {
                this.out.println("Document added successfully.");
                this.out.println(" <a href=\"/filterPanel.jsp?className=" + className + "\">Click here to continue.</a>");
            } else if (open)
                this.out.println("ERROR : " + errMsg);
            else {
                // Reached when the file was empty or missing and no write error occurred.
                this.out.println("Cannot upload zero length document.");
                this.out.println("<br>");
            }

            this.out.println("</td></tr></table>");
        } catch (Exception e) {
            this.krystalSession.getExceptionHandler().addException("Error in reading Revision Control", e);
            e.printStackTrace();
        }
    }//insert

    /**
     * Builds the check-in form for a checked-out revision from the objId, revId, classDesc and
     * docClassId request parameters. The form has a client-side validator, a header and a hidden
     * progress table. It also has the file input, one prefilled field for each index, comments, a
     * minor/major version choice and the hidden fields that update() reads back.
     */
    public void edit() {
        try {
            int objId = Integer.parseInt(this.request.getParameter("objId"));
            String strDocClassId = this.request.getParameter("docClassId");
            short docClassId = 0;
            // docClassId stays 0 when the parameter is absent.
            if (strDocClassId != null) {
                docClassId = Short.parseShort(strDocClassId);
            }
            String revId = this.request.getParameter("revId");
            String classDesc = this.request.getParameter("classDesc");
            DocumentManager dm = new DocumentManager();
            // The stored revision is loaded only to learn its file extension, which the generated
            // validator requires the new file to match.
            dm.initDocumentRtv(objId, revId);
            String ext = dm.getExtension();
            String password = "";
            dm = null;
            this.out.println("<script>");
            this.out.println("function validateForm(form)");
            this.out.println("{");
            this.out.println("var filename=form.fileDocument.value;");
            // Filenames shorter than 5 characters are rejected as no selection.
            this.out.println("if(filename.length <5) {");
            this.out.println("error('Please select a document to check-in.')");
            this.out.println("return false;");
            this.out.println("}");
            this.out.println("ext=filename.lastIndexOf('.')<0?'':filename.substring(filename.lastIndexOf('.')+1);");
            this.out.println("ext=ext.toUpperCase();");
            // The chosen file's extension is uppercased and then compared with the stored
            // extension as written; for example, a stored PDF accepts both a.pdf and a.PDF.
            this.out.println("if(ext!='" + ext + "'){");
            this.out.println("error('Document must be only of type: " + ext + "')");
            this.out.println("return false;");
            this.out.println("}");
            // Every text input must be non-empty before the form submits.
            this.out.println("for(i=0; i<form.elements.length; i++)");
            this.out.println("{");
            this.out.println("if(form.elements[i].type == \"text\")");
            this.out.println("{");
            this.out.println("if(form.elements[i].value==\"\")");
            this.out.println("{");
            this.out.println("form.elements[i].focus();");
            this.out.println("error('Please enter value for '+ form.elements[i+1].name);");
            this.out.println("return false;");
            this.out.println("}");
            this.out.println("}");
            this.out.println("}");
            // Starts the client-side progress display just before the form posts.
            this.out.println("uploadProgress();");
            this.out.println("return true;");
            this.out.println("}");
            this.out.println("</script>");
            this.out.println("<table class=\"headerTable\">");
            this.out.println("<tr><th>");
            // classDesc comes straight from the request, so it is escaped before being written
            // into the page.
            this.out.println("<a href=\"./workspace.jsp\">My Workspace</a> &gt; Check In Document : " + escapeHtml(classDesc));
            this.out.println("</th></tr>");
            this.out.println("<tr><td>");
            this.out.println("<b>Check In Document</b><br>Enter document details and checkin the document.");
            this.out.println("</td></tr>");
            this.out.println("</table>");
            // Hidden until the upload starts; page script finds the progress bar image and the
            // percentage span by their ids.
            this.out.println("<table class=\"headerTable\" style=\"display:none;\" id=\"UploadProgressTable\">");
            this.out.println("<tr>");
            this.out.println("<th colspan=\"2\">Check In Status</th>");
            this.out.println("</tr>");
            this.out.println("<tr>");
            this.out.println("<td style=\"width:510px;\"><div id='pb' style=\"width:500px;border:1px solid #000;padding:0px;\"><img id=\"progressBar\" src=\"/images/topPanelLinksOver.jpg\" width=\"0\" height=\"20\" hspace=\"0\" vspace=\"0\"></div></td>");
            this.out.println("<td><span id=\"percentComplete\" style=\"font-weight: bold;\">&nbsp;</span>&nbsp; </td>");
            this.out.println("</tr>");
            this.out.println("</table>");

            // Posts as multipart so that update() can parse the file and the fields with the
            // upload library.
            this.out.println("<form action=\"checkInDocument.jsp\" method=\"post\" ENCTYPE=\"multipart/form-data\" name=\"frmCheckIn\" onSubmit=\"return validateForm(this);\">");

            this.out.println("<table class=\"datatable\">");
            this.out.println("<th colspan=\"2\">Enter details of the document below.</th>");
            if (!(password.trim().equals(""))) {
                this.out.println("<tr>");
                this.out.println("<td> Enter checkin password </td>");
                this.out.println("<td>");
                this.out.println("<input  type=\"password\"  size=\"20\" name=\"password\">");
                this.out.println("</td>");
                this.out.println("</tr>");
            }//if
            this.out.println("<tr><td colspan=\"2\">Fields marked with <font color=\"red\">*</font> are mandatory.</td></tr>");
            this.out.println("<tr>");
            this.out.println("<td>Path <font color=\"red\">*</font></td>");
            this.out.println("<td>");
            this.out.println("<input  type=\"file\"  size=\"60\" name=\"fileDocument\" style='width:300px'>");
            this.out.println("</td>");
            this.out.println("</tr>");
            // Any exception from here on is reported by the catch below as a missing document
            // class.
            DocumentClass documentClass = DocumentClassDAO.getInstance().readDocumentClassById(docClassId);

            IndexRecordManager idxRecManager = new IndexRecordManager();
            // The current index values of the checked-out revision, used to prefill the fields.
            Hashtable<String, String> indexRecord = idxRecManager.readIndexRecord(documentClass, objId, revId);
            int maxLength = 0;
            for (IndexDefinition indexDefinition : documentClass.getIndexDefinitions()) {
                String indexName = indexDefinition.getIndexColumnName();
                String indexDesc = indexDefinition.getIndexDisplayName();
                maxLength = 60;
                // The field length is the index's maximum capped at 60, so a maximum of 10 stays
                // 10 and 100 becomes 60.
                int size = indexDefinition.getIndexMaxLength();
                if (size > maxLength) {
                    size = maxLength;
                }
                // Values in the record are looked up by the index display name.
                String indexValue = indexRecord.get(indexDesc);
                String indexType = indexDefinition.getIndexType();
                this.out.println("<tr>\n");
                this.out.println("<td>" + indexDesc + "\n");
                // Every index is marked mandatory here, which matches the validator rejecting
                // empty text inputs.
                this.out.println(" <font color=\"red\">*</font></td>\n");
                this.out.println("<td>\n");
                this.out.println("<input  type=\"text\"   size=\"40\" maxlength=\"" + size + "\" name=\"" + indexName + "\"  value=\"" + indexValue + "\" ");
                if (indexType.equals("D")) {
                    this.out.println(" onkeypress=\"return false;\" onpaste=\"return false;\">\n");
                    // Date indexes also get a hidden input named by the display name.
                    this.out.println("<input type=\"hidden\"  name=\"" + indexDesc + "\" >\n");
                    this.out.println(" <a href=\"javascript:void(0);\"onClick=\"displayDatePicker('" + indexName + "', false);\" title=\"Calendar\" onmouseover=\"self.status='Calendar';return true;\" onmouseout=\"self.status=''; return true;\"><img src=\"/images/cal.gif\" hspace=\"2\" vspace=\"2\" border=\"0\" align=\"absmiddle\" alt=\"View Calendar\" height=\"16\" width=\"16\" /></a>");
                } else if (indexType.equals("N"))
                    this.out.println(" onkeypress=\"if (event.keyCode < 45 || event.keyCode > 57) event.returnValue = false;\" onpaste=\"return false;\">\n");
                else {
                    this.out.println(" >\n");
                }
                printAutoCompleteTable(indexDefinition.getIndexColumnName());
                this.out.println("</td>\n");
                this.out.println("</tr>\n");
            }//for
            this.out.println("<tr>");
            this.out.println("<td> Comments</td>");
            this.out.println("<td>");
            this.out.println("<textarea rows=\"5\" cols=\"62\"  name=\"comments\"></textarea>");
            this.out.println("</td>");
            this.out.println("</tr>");
            this.out.println("<tr>");
            this.out.println("<td>Version</td>");
            this.out.println("<td>");
            // Offers both successor numbers of the current revision. For revId 1.3, minor is 1.3 +
            // 0.1 = 1.4 and major is floor(1.3) + 1 = 2.0. Formatting with one decimal hides
            // floating-point residue such as 1.4000000000000001.
            double rev = Double.parseDouble(revId);
            DecimalFormat onePlace = new DecimalFormat("0.0");
            // Must be computed before the floor on the next line, because that floor overwrites
            // rev.
            double minorRevisionId = (rev + 0.1);
            rev = Math.floor(rev);
            double majorRevisionId = (rev + 1.0);
            this.out.println("<input type=\"radio\" name=\"version\" value=\"minor\" checked=\"checked\"> Minor (" + onePlace.format(minorRevisionId) + ")");
            this.out.println("<input type=\"radio\" name=\"version\" value=\"major\"> Major (" + onePlace.format(majorRevisionId) + ")");
            this.out.println("</td>");
            this.out.println("</tr>");

            // These hidden fields send the document, revision, class description and class id back
            // to update() with the post.
            this.out.println("<input type=\"hidden\" name=\"objId\" value=\"" + objId + "\">");
            this.out.println("<input type=\"hidden\" name=\"revId\" value=\"" + escapeHtml(revId) + "\">");
            this.out.println("<input type=\"hidden\" name=\"classDesc\" value=\"" + escapeHtml(classDesc.trim()) + "\">");
            this.out.println("<input type=\"hidden\" name=\"docClassId\" value=\"" + strDocClassId.trim() + "\">");
            this.out.println("<th colspan=\"2\" style=\"text-align:center;\">");
            this.out.println("<input type=\"submit\"  class=\"inputctl\" value=\"Check In\">&nbsp;");
            this.out.println("<input type=\"reset\"  class=\"inputctl\" value=\"Reset\"></th>");
            this.out.println("</table>");
            this.out.println("</form>");

            // A zero-size frame that page scripts can reach by its id or name.
            this.out.println("<iframe id=\"uploadFrame\" name=\"uploadFrame\" height=\"0\" width=\"0\" frameborder=\"0\" scrolling=\"yes\"></iframe>");
        } catch (Exception e) {
            // Any failure while building the form is recorded and then shown with the same
            // class-does-not-exist message.
            this.krystalSession.getExceptionHandler().addException("Error in retreiving Revision Control", e);
            try {
                this.out.println("<table class=\"headerTable\">");
                this.out.println("<tr>");
                this.out.println("<th><a href=\"./workspace.jsp\">My Workspace</a></th>");
                this.out.println("</tr></table>");
                this.out.println("<table class=\"datatable\">");
                this.out.println("<tr><td><b  style=\"color:red\">");
                this.out.println("Check In failed. </b>Document class does not exist.<a href=\"./workspace.jsp\"> Click here to continue.</a>");
                this.out.println("</td></tr>");
                this.out.println("</table>");
            } catch (Exception i) {
                // A failure while writing the error message itself is only printed.
                i.printStackTrace();
            }
        }

    }//edit

    /**
     * Handles the check-in post. It saves the new file to the temp path, reads the hidden fields
     * written by edit() and rejects an empty file. If the document is still locked, it checks the
     * file in as the next revision with the posted index values, logs the check-in and deletes the
     * temp file.
     */
    public void update() {
        // Set only for an empty or missing file; it decides which of the two result blocks is
        // written.
        boolean error = false;

        try {
            String userName = this.krystalSession.getKrystalUser().getUserName();
            String sessionid = this.session.getId();/*for uniqueness while saving in temporary directory*/

            String tempFilePath = System.getProperty("java.io.tmpdir");
            if (!tempFilePath.endsWith("/") && !tempFilePath.endsWith("\\")) {
                tempFilePath = tempFilePath + System.getProperty("file.separator");
            }
            // Same per-user, per-session temp name as in insert(), so an add and a check-in in one
            // session write to the same path.
            tempFilePath = tempFilePath + userName + "_" + sessionid;
            /* Get One File */
            int documentId = 0;
            String revisionId = "";
            String comments = "";
            String classDesc = "";
            String fileName = "";
            String ext = "";
            String strDocClassId = "";
            String version = "";
            // Create a factory for disk-based file items
            FileItemFactory factory = new DiskFileItemFactory();
            // Create a new file upload handler
            ServletFileUpload upload = new ServletFileUpload(factory);
            FileUploadProgressListener listener = new FileUploadProgressListener();
            upload.setProgressListener(listener);
            // Stored before parsing starts, so other requests in the session can read progress
            // while the body is received.
            this.session.setAttribute("LISTENER", listener);
            List items = upload.parseRequest(this.request);

            Iterator iter = items.iterator();
            FileItem item = null;
            File file = null;
            while (iter.hasNext()) {
                item = (FileItem) iter.next();
                if (item.isFormField()) {
                    String name = item.getFieldName();
                    String value = item.getString();
                        /* save the file parameters */
                    if (name.equals("classDesc")) {
                        classDesc = value;
                    } else if (name.equals("objId")) {
                        // objId is parsed as soon as it arrives, so a non-numeric value sends the
                        // whole check-in into the catch.
                        documentId = Integer.parseInt(value);
                    } else if (name.equals("revId")) {
                        revisionId = value;
                    } else if (name.equals("comments")) {
                        comments = value;
                    } else if (name.equals("docClassId")) {
                        strDocClassId = value;
                    } else if ("version".equalsIgnoreCase(name)) {
                        version = value;
                    }
                } else /* item is file */ {
                    fileName = item.getName();
                    // The extension is the text after the last dot, or empty when the name has no
                    // dot.
                    ext = fileName.lastIndexOf('.') < 0 ? "" : fileName.substring(fileName.lastIndexOf('.') + 1);
                    file = new File(tempFilePath);
                    item.write(file);
                }
            }
            iter = null;
            // length is 0 both for an empty upload and for a path that was never written.
            if (file.length() <= 0) {
                error = true;
            }

            // The header is written before the outcome, so it appears on both the success and the
            // error page.
            this.out.println("<table class=\"headerTable\">");
            this.out.println("<tr><th>");
            this.out.println("<a href=\"./workspace.jsp\">My Workspace</a> &gt; Check In Document : " + escapeHtml(classDesc));
            this.out.println("</th></tr>");
            this.out.println("<tr><td>");
            this.out.println("<b>Check In Document");
            this.out.println("</td></tr>");
            this.out.println("</table>");
            this.out.println("<table class=\"datatable\">");
            if (!error) {
                // The class id comes from the hidden field, which echoes what edit() received.
                short docClassId = Short.parseShort(strDocClassId);
                DocumentClass documentClass = DocumentClassDAO.getInstance().readDocumentClassById(docClassId);

                String indexValue = "";
                String indexName = "";
                Hashtable<String, String> indexRecord = new Hashtable<String, String>();

                // Same two-pass index collection as in insert(): all fields are scanned again for
                // each defined column, and the last match wins.
                for (IndexDefinition indexDefinition : documentClass.getIndexDefinitions()) {
                    indexName = indexDefinition.getIndexColumnName();
                    Iterator iter1 = items.iterator();
                    while (iter1.hasNext()) {
                        FileItem item1 = (FileItem) iter1.next();
                        if (item1.isFormField()) {
                            String name = item1.getFieldName();
                            String value = item1.getString();
                            if (name.equals(indexName)) {
                                indexValue = value;
                                indexRecord.put(indexName, indexValue);
                            }
                        }
                        item1 = null;
                    }
                    iter1 = null;
                }//for
                // Only a document whose stored status is locked gets checked in; any other status
                // is reported as already checked in.
                if (DocumentDAO.getInstance().readDocumentById(documentId).getStatus().equals(Hit.STATUS_LOCKED)) {
                    CheckedOutObject checkedOutObject = new CheckedOutObject();
                    checkedOutObject.setDocumentId(documentId);
                    // A major check-in sends floor(rev) + 0.9, so 1.3 becomes "1.9" and 2.0
                    // becomes "2.9". A minor check-in sends the posted revId unchanged. The same
                    // string also goes into the audit entry.
                    if ("major".equals(version)) {
                        double rev = Double.parseDouble(revisionId);
                        rev = Math.floor(rev);
                        rev += 0.9;
                        revisionId = String.valueOf(rev);
                    }
                    checkedOutObject.setRevisionId(revisionId);
                    checkedOutObject.setUserName(userName);
                    RevisionManager revisionManager = new RevisionManager();
                    // Hands the checkout record, class, index values, file, comments and extension
                    // to the revision manager in a single call.
                    revisionManager.checkIn(checkedOutObject, documentClass, indexRecord, file, comments, ext, userName);
                    AuditLogManager.log(new AuditLogRecord(documentId, "D", "Checked in", userName, this.request.getRemoteAddr(), 1, "Revision No :" + revisionId));
                    // The temp file is deleted only after the check-in and its audit entry have
                    // returned without throwing.
                    file.delete();
                    this.out.println("<tr>");
                    this.out.println("<td >Document checked-in successfully. <a href=\"/filterPanel.jsp?className=" + documentClass.getClassName() + "\">Click here to continue.</a> </td>\n");
                    this.out.println("</tr>\n");
                } else {
                    this.out.println("<tr>");
                    this.out.println("<td >Document is already checked-in. <a href=\"/filterPanel.jsp?className=" + documentClass.getClassName() + "\">Click here to continue.</a> </td>\n");
                    this.out.println("</tr>\n");
                }//if document not locked

            }//if no error

            // Written only for an empty or missing file, with a link back to the form.
            if (error) {
                this.out.println("<tr>\n");
                this.out.println("<td>\n");
                this.out.println("Cannot upload zero length document. <br>\n");
                this.out.println("<a href=\"javascript:window.history.go(-1)\">Click here to try again.</a>\n");
                this.out.println("</td>\n");
                this.out.println("</tr>\n");
            }
            // Both outcomes share this closing tag.
            this.out.print("</table>");
        } catch (Exception e) {
            // Failures here are recorded through the exception handler, and no message is written
            // to the page.
            this.krystalSession.getExceptionHandler().addException("Error in updating Revision Control", e);
        }
    }//update

    /**
     * Cancels the session user's checkout of the document named by objId, writes a confirmation
     * and logs the cancellation.
     */
    public void delete() {
        try {
            int documentId = Integer.parseInt(this.request.getParameter("objId"));
            RevisionManager revisionManager = new RevisionManager();
            CheckedOutObject checkOutObject = new CheckedOutObject();
            checkOutObject.setDocumentId(documentId);
            // The checkout record is identified by the document id plus the session user's name;
            // no revision is set on it.
            checkOutObject.setUserName(this.krystalSession.getKrystalUser().getUserName());
            revisionManager.cancelCheckOut(checkOutObject);
            this.out.println("<table class=\"datatable\">");
            this.out.println("<tr><td>Document checkout successfully. ");
            this.out.println("<a href=\"workspace.jsp\">Click here to continue</a></td>");
            // Logged only after the cancel call has returned without throwing.
            AuditLogManager.log(new AuditLogRecord(documentId, "D", "Checkout cancelled", this.krystalSession.getKrystalUser().getUserName(), this.request.getRemoteAddr()));
            this.out.println("</table>");
        } catch (Exception ex) {
            // Any failure, a non-numeric objId included, is shown as a document that does not
            // exist.
            try {
                this.out.println("<table class=\"datatable\">");
                this.out.println("<tr><td><b  style=\"color:red\">");
                this.out.println("Delete failed. </b>Document does not exist.<a href=\"./workspace.jsp\"> Click here to continue.</a>");
                this.out.println("</td></tr>");
                this.out.println("</table>");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }//delete

    /**
     * Checks out the revision named by objId and revId for the session user, logs the checkout and
     * writes an applet embed that fetches the file into the user's preferred checkout folder. If
     * the revision manager returns an empty file name, the page says the document is already
     * checked out.
     */
    public void checkOutDocument() {

        try {
            String path = this.request.getContextPath();
            String baseURL = this.request.getScheme() + "://" + this.request.getServerName() + ":" + this.request.getServerPort() + path + "/";
            String strObjId = this.request.getParameter("objId");
            String revId = this.request.getParameter("revId");
            int documentId = Integer.parseInt(strObjId);
            CheckedOutObject checkedOutObject = new CheckedOutObject();
            checkedOutObject.setDocumentId(documentId);
            checkedOutObject.setRevisionId(revId);
            // The checkout has an empty password, and its path comes from the user's preferences;
            // the same path is handed to the applet below as CHECKOUTDIR.
            checkedOutObject.setPassword("");
            checkedOutObject.setLockType("E");//exclusive
            checkedOutObject.setCheckOutPath(this.krystalSession.getKrystalUser().getUserPreferences().getCheckOutPath());
            checkedOutObject.setUserName(this.krystalSession.getKrystalUser().getUserName());
            RevisionManager revisionManager = new RevisionManager();
            // The returned file name decides the outcome: non-empty means the document is checked
            // out now, and empty means it was already checked out.
            String fileName = revisionManager.checkOut(checkedOutObject);
            // The audit entry is written before the file name is checked, so it is recorded in
            // both cases.
            AuditLogManager.log(new AuditLogRecord(documentId, "D", "Checked out", this.krystalSession.getKrystalUser().getUserName(), this.request.getRemoteAddr(), 1, "Revision No :" + revId));


            // Viewer URL for this exact revision; the applet gets it as DOWNLOADURL.
            String downloadURL = baseURL + "systemViewer.jsp?objId=" + documentId + "&revId=" + revId;
            this.out.println("<table class=\"headerTable\">");
            this.out.println("<tr><th>");
            this.out.println("<a href=\"./workspace.jsp\">My Workspace </a> &gt; Checkout");
            this.out.println("</th></tr>");
            this.out.println("<tr><td>");
            if (fileName.length() > 0) {

                // An OBJECT element with the applet parameters; the EMBED inside COMMENT carries
                // the same code, archive and parameters as the alternative form.
                this.out.println("<OBJECT  classid = \"clsid:8AD9C840-044E-11D1-B3E9-00805F499D93\"   codebase = \"http://java.sun.com/update/1.4.2/jinstall-1_4-windows-i586.cab#Version=1,4,0,0\"    WIDTH = \"100%\" HEIGHT = \"30\" >");
                this.out.println("<PARAM NAME = CODE VALUE = \"com.torretro.edms.applet.CheckOutApplet.class\" >");
                this.out.println("<PARAM NAME = CODEBASE VALUE = \"applet/\" >");
                this.out.println("<PARAM NAME = ARCHIVE VALUE = \"EDMSCheckOutApplet.jar\" >");
                this.out.println("<PARAM NAME = \"type\" VALUE = \"application/x-java-applet;version=1.4\">");
                this.out.println("<PARAM NAME = \"scriptable\" VALUE = \"false\">");
                this.out.println("<PARAM NAME = \"FILENAME\" VALUE=\"" + fileName + "\">");
                // encodeRedirectURL may add the session id to the URL so the download stays in
                // this session; the result is then escaped for use inside the attribute.
                this.out.println("<PARAM NAME = \"DOWNLOADURL\" VALUE=\"" + escapeHtml(this.response.encodeRedirectURL(downloadURL)) + "\">");
                this.out.println("<PARAM NAME = \"CHECKOUTDIR\" VALUE=\"" + this.krystalSession.getKrystalUser().getUserPreferences().getCheckOutPath() + "\">");
                this.out.println("<PARAM NAME = \"BASEURL\" VALUE=\"" + baseURL + "\">");
                this.out.println("<COMMENT>");
                this.out.println("<EMBED");
                this.out.println("type = \"application/x-java-applet;version=1.4\" \\");
                this.out.println("CODE = \"com.torretro.edms.applet.CheckOutApplet.class\" \\");
                this.out.println("ARCHIVE = \"applet/EDMSCheckOutApplet.jar\" \\");
                this.out.println("WIDTH = \"890\" \\");
                this.out.println("HEIGHT = \"30\" \\");

                // These must match the PARAM values above so that both embedding forms pass the
                // same data.
                this.out.println("FILENAME =\"" + fileName + "\" \\");
                this.out.println("DOWNLOADURL =\"" + escapeHtml(this.response.encodeRedirectURL(downloadURL)) + "\" \\");
                this.out.println("CHECKOUTDIR =\"" + this.krystalSession.getKrystalUser().getUserPreferences().getCheckOutPath() + "\" \\");
                this.out.println("BASEURL =\"" + baseURL + "\" \\");

                this.out.println("scriptable = false \\");
                this.out.println("pluginspage = \"http://java.sun.com/products/plugin/index.html#download\" cache_version=\"1.0.1.17\">");
                this.out.println("<NOEMBED>");
                this.out.println("Your browser does'nt support Applets.");
                this.out.println("</NOEMBED>");
                this.out.println("</EMBED>");
                this.out.println("</COMMENT>");
                this.out.println("</OBJECT>");

            } else {
                // Reached when checkOut returned an empty file name.
                this.out.print("Document is already checked out. <a href=\"javascript:window.history.go(-1)\">Click here to continue.</a>");
            }
            this.out.println("</td></tr>");
            this.out.println("</table>");

        } catch (Exception e) {
            // Any failure is recorded and then shown as a generic checkout failure.
            this.krystalSession.getExceptionHandler().addException("Error in checking out document", e);
            try {
                this.out.println("<table class=\"headerTable\">");
                this.out.println("<tr>");
                this.out.println("<th><a href=\"./workspace.jsp\">My Workspace</a></th>");
                this.out.println("</tr></table>");
                this.out.println("<table class=\"datatable\">");
                this.out.println("<tr><td><b  style=\"color:red\">");
                this.out.println("Checkout failed.</b><a href=\"./workspace.jsp\"> Click here to continue.</a>");
                this.out.println("</td></tr>");
                this.out.println("</table>");
            } catch (Exception i) {
                i.printStackTrace();
            }
        }
    }

    public void progress() {
    }

    /**
     * Runs the page action chosen by the inherited mode: 1 list, 2 add form, 3 insert, 4 check-in
     * form, 5 check-in, 6 cancel checkout, 7 check out. Any other value writes nothing.
     */
    public void action() {
        switch (mode) {
            case 1:
                list();
                break;
            case 2:
                add();
                break;
            case 3:
                insert();
                break;
            case 4:
                edit();
                break;
            case 5:
                update();
                break;
            case 6:
                delete();
                break;
            case MODE_CHECKOUT:
                checkOutDocument();
                break;
            default:
                break;
        }
    }
}
