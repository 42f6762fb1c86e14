/*
 * Renders and handles a job control panel as a JSP tag, choosing one of six screens from the
 * inherited mode: a paged job list, a blank job form, saving that form, a filled-in edit form,
 * saving an edit, and deleting checked jobs. doStartTag fetches the session object, and action
 * then dispatches to the chosen screen, which writes HTML straight to out. The forms and the save
 * handlers share field names: txtJobDesc, cmbJobType, cmbScheduleMode, txtParameters,
 * cmbDaysOfWeek, txtStartTime, txtEndTime, txtFrequency and jobid. The days of the week are stored
 * as a seven-character string with 'X' for a chosen day and '0' otherwise, Sunday first.
 */
package com.torretro.dms.tags.cpanel;

import com.torretro.dms.data.Job;
import com.torretro.dms.dataaccess.JobDAO;
import com.torretro.dms.db.KrystalSession;
import com.torretro.dms.tags.BaseTag;
import com.torretro.dms.tags.common.KrystalObjectTag;

import java.util.ArrayList;

import javax.servlet.jsp.JspException;

public class KrystalJobs extends BaseTag  implements KrystalObjectTag {

	/**
	 * Looked up again on every doStartTag call. The user's list size preference and every catch
	 * block's error recording both go through it, so it must be set before any screen runs.
	 */
	private KrystalSession krystalSession = null;
	/**
	 * The weekly and daily codes passed to the page's schedule-mode scripts. They match the option
	 * values 'W' and 'D' and the checks in the save handlers.
	 */
	private char weekly = 'W';
	private char daily = 'D';
	
		/**
		 * Runs init before reading this.session, then renders the screen for the current mode. The
		 * tag body is never evaluated.
		 */
		public int doStartTag() throws JspException {
         	 init(pageContext);
         	 // The attribute name must match the one used where the session object is stored. A
         	 // missing attribute leaves this null.
         	 krystalSession = (KrystalSession) this.session.getAttribute("KRYSTAL_SESSION");
		     action();
		     return SKIP_BODY;
		     }

		    //Process the end tag
		    public int doEndTag() throws JspException {
		        // SKIP_PAGE stops evaluation of the rest of the JSP page after this tag.
		        return SKIP_PAGE;
		    }
	/**
	 * Reads every job, then prints only one page of them. The page size comes from the user's
	 * hit-list preference and the page number from the "page" request parameter. Any failure, such
	 * as a non-numeric preference or page number, is recorded through the session's exception
	 * handler, and whatever HTML was already written stays on the page.
	 */
	public void list() {
		try {
			
			// An empty filter argument is passed, and the whole list is held in memory so its size
			// can drive pagination.
			ArrayList<Job> jobList = JobDAO.getInstance().readJobs("");
			int jobRecordsCount = jobList.size();
			if (jobList.size() > 0) {
				out.println("<table class=\"datatable\">");
				out.println("<th style=\"text-align:center;\">&nbsp;</th>");
				out.println("<th style=\"text-align:center;\">Job name</th>");
				out.println("<th style=\"text-align:center;\">Job type</th>");
				out.println("<th style=\"text-align:center;\">Schedule mode</th>");
				out.println("<th style=\"text-align:center;\">Job Parameters</th>");
				
					// The preference is stored as text, so it is parsed on each call. A
					// non-numeric value throws and ends the listing.
					int count = Integer.parseInt(krystalSession.getKrystalUser()
							.getUserPreferences().getHitlistSize());
					// Pages are zero-based, and a missing parameter means the first page.
					int page = (request.getParameter("page") == null) ? 0
							: Integer.parseInt(request.getParameter("page"));
					int counter = 0;
					for (Job job : jobList) {
						// Prints only rows whose 1-based position is in (count*page,
						// count*page+count]. For example, with count=10 and page=2, counter stops
						// at 30, and only jobs 21 to 30 pass the inner test. Later jobs are still
						// looped over, but counter no longer grows.
						if (counter < (count + (count * page))) {
							counter++;
							if (counter > (count * page)) {
								int jobId	= job.getJobId();
								String jobDescription = job.getJobDescription();
								String jobType = job.getJobType();
								// Only the first character of the stored mode is used. An empty
								// mode string throws here, and a letter other than D, W, S or E
								// leaves the column blank.
								char scdMode = job.getScheduleMode().charAt(0);
								String scheduleMode ="";
								String parameters = job.getParameters();
								if(scdMode=='D'){
									scheduleMode = "Daily";
								}
								if(scdMode=='W'){
									scheduleMode = "Weekly";
								}
								if(scdMode=='S'){
									scheduleMode = "Startup";
								}
								if(scdMode=='E'){
									scheduleMode = "Shutdown";
								}	
								out.println("<tr >");
								out
										.println("<td style=\"text-align:center;\"> <input type=\"checkbox\" name=\"jobid\" value=\""
												+ jobId + "\">");
								out
										.println("<td><a href=\"./editJob.jsp?jobid="
												+ jobId + "\">" + encodeHtml(jobDescription)
												+ "</a></td>");
								out
										.println("<td><a href=\"./editJob.jsp?jobid="
												+ jobId + "\" >" + encodeHtml(jobType)
												+ "</a></td>");
								out
										.println("<td style=\"text-align:center;\"><a href=\"./editJob.jsp?jobid="
												+ jobId + "\" >" + scheduleMode
												+ "</a></td>");
								
								out
								.println("<td style=\"text-align:center;\"><a href=\"./editJob.jsp?jobid="
										+ jobId + "\" >" + encodeHtml(parameters)
										+ "</a></td>");
								out.println("</tr>");
							}
						}
					}
					
				
				// The footer cell spans all five columns and holds the Delete submit, which posts
				// the checked jobid boxes, and a New... button that goes to newJob.jsp.
				out.println("<th colspan=\"5\" style=\"text-align:center;\" >");
				out
						.println("<input type=\"submit\" name=\"btnSubmit\" value=\"Delete\" class=\"inputctl\">");

				
					out
							.println("<input type=\"Button\" value=\"New...\" onClick=\"javascript:window.location.href='newJob.jsp'\" class=\"inputctl\">");
				
				out.println("</th>");
				out.println("</table>");
				out.println("</td>");
				out.println("</tr>");
				out.println("</table>");
				// Gets the full job count, not the page's row count, so the pager can work out how
				// many pages there are.
				showPagination(jobRecordsCount, "jobs.jsp?", page,
						count);
			} else {
				// Shown only when no jobs are read at all. It links straight to the new-job page.
				out.println("<table class=\"datatable\">");
				out.println("<tr >");
				out.println("<td >No jobs available. <a href=\"newJob.jsp\" >Click here to add new.</a></td>");
				out.println("</tr>");
				out.println("</table>");
			}
		} catch (Exception e) {			
			krystalSession.getExceptionHandler().addException("Error in reading jobs", e);
			e.printStackTrace();
		}
	}

	/**
	 * Writes an empty job form whose field names insert reads back. Nothing is read or saved here.
	 */
	public void add() {
		try {
			out.println("<table class=\"datatable\">");

			out
					.println("<th  colspan=\"2\" >Please enter details below.</th>");
			out
					.println("<tr> <td colspan=\"2\">Fields marked with <font color=\"red\">*</font> are mandatory.</td></tr>");
			out
					.println("<tr><th  colspan=\"2\" >General information</th></tr>");

			out.println("<tr>");
			out.println("<td>Job description <font color=\"red\">*</font></td>");
			out.println("<td>");
			out
					.println("<input type=\"text\" name=\"txtJobDesc\" size=\"40\"  >");
			out.println("</td>");
			out.println("</tr>");

			out.println("<tr>");
			out.println("<td>Job type</td>");
			out.println("<td>");
			out.println("<select name=\"cmbJobType\">");
			out.println("<option value=\"IMPMON\">IMPMON");
			out.println("<option value=\"RETPRO\">RETPRO");
			out.println("<option value=\"OBJDES\">OBJDES");
			out.println("</select>");
			out.println("</td>");
			out.println("</tr>");

			out.println("<tr>");
			out.println("<td>Schedule mode</td>");
			out.println("<td>");
			// The script gets the weekly and daily codes so it can switch the day and time fields
			// on or off when the mode changes.
			out.println("<select name=\"cmbScheduleMode\"  onChange=\"showWeekDays1('"+weekly+"','"+daily+"')\">");
			// Startup is listed first, so it is the default. That is why the day and time fields
			// below start disabled.
			out.println("<option value=\"S\">Startup");
			out.println("<option value=\"D\">Daily");
			out.println("<option value=\"W\">Weekly");
			out.println("<option value=\"E\">Shutdown");
			out.println("</select>	");
			out.println("</td>");
			out.println("</tr>");
			
			out.println("");
			out.println("<tr>");
			out.println("<td>Job Parameters <font color=\"red\">*</font></td>");
			out.println("<td>");
			out
					.println("<input type=\"text\" name=\"txtParameters\"  size=\"40\" maxlength=\"80\"  >");
			out.println("</td>");
			out.println("</tr>");
			
			out.println("");
			
			out
			.println("<th  colspan=\"2\">Schdeule information</th>");

			out.println("<tr>");
			out.println("<td>Days of week <font color=\"red\">*</font></td>");
			out.println("<td>");
			// Disabled controls are not submitted by browsers. Unless the page script enables this
			// list, insert gets no days at all.
			out
					.println("<select name=\"cmbDaysOfWeek\" multiple size=\"4\" disabled=\"true\">");
			// Values 1 to 7 run Sunday to Saturday and map one-to-one onto the seven positions of
			// the stored day string.
			out.println("<option value=\"1\">Sunday</option>");
			out.println("<option value=\"2\">Monday</option>");
			out.println("<option value=\"3\">Tuesday</option>");
			out.println("<option value=\"4\">Wednesday</option>");
			out.println("<option value=\"5\">Thursday</option>");
			out.println("<option value=\"6\">Friday</option>");
			out.println("<option value=\"7\">Saturday</option>");
			out.println("</select>");
			out.println("</td>");
			out.println("</tr>");

			out.println("<tr>");
			out.println("<td>Started</td>");
			out.println("<td>");
			// The default text is only a format hint, and the field is disabled until the script
			// turns it on.
			out
					.println("<input type=\"text\" name=\"txtStartTime\"  size=\"8\" maxlength=\"8\" value=\"HH;mm;ss\"  disabled=\"true\">");
			out.println("</td>");
			out.println("</tr>");

			out.println("<tr>");
			out.println("<td>End Time</td>");

			out.println("<td>");
			out
					.println("<input type=\"text\" name=\"txtEndTime\"  size=\"8\" maxlength=\"8\"  value=\"HH;mm;ss\"  disabled=\"true\">");
			out.println("</td>");
			out.println("</tr>");

			out.println("<tr>");
			out.println("<td>Frequency</td>");
			out.println("<td>");
			// Frequency is parsed as a short when saved. The two-character limit keeps typed
			// values within range, and the default of 0 lets a form that is left alone still
			// parse.
			out
					.println("<input type=\"text\" name=\"txtFrequency\"  size=\"2\" maxlength=\"2\"  value=\"0\" >");
			out.println("</td>");
			out.println("</tr>");
			out.println("");
			out
					.println("<th  style=\"text-align:center;\" colspan=\"2\" >");
			out
					.println("<input type=\"submit\" name=\"btnSubmit\" value=\"Save\" class=\"inputctl\">");
			out
					.println("<input type=\"reset\" value=\"Reset\" name=\"btnReset\" class=\"inputctl\">");
			out.println("</th>");
			out.println("</table>");
		} catch (Exception e) {
			krystalSession.getExceptionHandler().addException(
							"Error in adding job", e);
			e.printStackTrace();
		}

	}

	
	/**
	 * Builds a Job from the posted form and adds it, unless validateJob reports that one already
	 * exists. It then prints a single result row.
	 */
	public void insert() {
		try {
			
			out.println("<table class=\"datatable\">");
			out.println("<tr>");
			// Startup is the fallback mode code if reading the posted mode fails.
			char scdmode ='S';
			
			String  jobDescription	= request.getParameter("txtJobDesc");
			String	jobType			= request.getParameter("cmbJobType");			
			String	scdMode			= request.getParameter("cmbScheduleMode");
			String  parameters 		= request.getParameter("txtParameters");
			String  daysOfWeek[]	= request.getParameterValues("cmbDaysOfWeek");			
			String	startTime		= request.getParameter("txtStartTime");
			String	endTime			= request.getParameter("txtEndTime");
			String	frequency		= request.getParameter("txtFrequency");
			
			Job job = new Job();			
			
			try {
				// The first character of the posted option value becomes the stored mode code.
				scdmode = scdMode.charAt(0);
				
			}catch (NumberFormatException  e) {
				out.println("Error converting to char: "+e); 
				e.printStackTrace();
			}
			
			
			// This parse sits outside the inner try. A missing or non-numeric frequency goes to
			// the outer catch, which records the error but writes no result row and leaves the
			// table open.
			short freq 		 = Short.parseShort(frequency);
						
			
			try {
				// Every day starts as '0', so modes other than weekly always store "0000000".
				String day7=  "0";
				String day6 = "0";
				String day5 = "0";
				String day4 = "0";
				String day3 = "0";
				String day2 = "0";
				String day1 = "0";
				
				/*Setting values of days of week as '0'*/
				
				if (scdmode=='W')
				{					
					// Each selected value sets its own position, so repeated or out-of-range
					// values change nothing extra.
					for (int i=0;i< daysOfWeek.length;i++)
					{
						if(daysOfWeek[i].equals("1"))
						{
							day1 = "X";
						}
						if(daysOfWeek[i].equals("2"))
						{
							day2 = "X";
						}
						if(daysOfWeek[i].equals("3"))
						{
							day3 = "X";
						}
						if(daysOfWeek[i].equals("4"))
						{
							day4 = "X";
						}
						if(daysOfWeek[i].equals("5"))
						{
							day5 = "X";
						}
						if(daysOfWeek[i].equals("6"))
						{
							day6 = "X";
						}
						if(daysOfWeek[i].equals("7"))
						{
							day7 = "X";
						}
					}					
				}				
				// Sunday comes first. For example, Monday ("2") and Friday ("6") give "0X000X0".
				String dow = day1+day2+day3+day4+day5+day6+day7;
				
				job.setJobDescription(jobDescription);
				job.setJobType(jobType);
				job.setScheduleMode(scdmode+"");
				job.setParameters(parameters);
				job.setDaysOfWeek(dow);
				job.setStartTime(startTime);
				job.setEndTime(endTime);
				job.setEveryMinute(freq);
				// The existence check is given only the job type, not the description, so a second
				// job of a type that already exists is refused.
				if (JobDAO.getInstance().validateJob(jobType)) {

					out.println("<td><b style=\"color:red\">Addition failed.</b> Job already exists.");
					out.println("<a	href=\"./newJob.jsp\" >Click here to try again.</a></td>");
				} else {
					JobDAO.getInstance().addJob(job);
					// The description is escaped before printing. A missing description prints as
					// the text "null".
					out.println(" <td >Job <b>" + encodeHtml(jobDescription)
							+ "</b> added successfully.");
					out.println("<a	href=\"./newJob.jsp\" >Click here to add more.</a></td>");
				}
			} catch (Exception e) {				
				// Failures while building or saving, such as a weekly job with no days, are recorded
				// and shown in the row as a failed addition.
				krystalSession.getExceptionHandler().addException("Error in inserting job",e);
				out.println("<td><b style=\"color:red\">Addition failed.</b> <a	href=\"./newJob.jsp\" >Click here to try again.</a></td>");
				e.printStackTrace();
			}			

			// Closes the row and table opened at the start. The inner catch lets this run even
			// when saving fails.
			out.println("</tr>");
			out.println("</table>");
		} catch (Exception e) {			
			krystalSession.getExceptionHandler().addException("Error in inserting job",e);
			e.printStackTrace();
		}
	}
	
	/**
	 * Loads one job by the "jobid" parameter and writes an edit form filled with its values. Any
	 * failure, such as a missing or non-numeric id or a job that cannot be read, is recorded and
	 * shown as "Job does not exist".
	 */
	public void edit() {
		try {
			String jobid = request.getParameter("jobid");

			// Ids are parsed as short, so values outside -32768..32767 fail here.
			short jobId = Short.parseShort(jobid);
			
			// A null result throws on the next line, which sends control to the "does not exist"
			// message.
			Job job = JobDAO.getInstance().readJobById(jobId);
			
			String jobDescription	= job.getJobDescription();
			String jobType			= job.getJobType();
			char scdMode = job.getScheduleMode().charAt(0);
			String parameters 	= job.getParameters();						
			String startTime = job.getStartTime();
			String endTime 	 = job.getEndTime();
			String dow		 = job.getDaysOfWeek();
			int frequency = job.getEveryMinute();

			out.println("<table class=\"datatable\">");
			out
					.println("<th  colspan=\"2\" >Please enter details below.</th>");
			out
					.println("<tr> <td colspan=\"2\">Fields marked with <font color=\"red\">*</font> are mandatory.</td></tr>");
			out.println("<th  colspan=\"2\">General information</th>");
			out
					.println("<tr> <td>Job description <font color=\"red\">*</font></td>");
			out
					.println("<td  > <input type=\"text\" name=\"txtJobDesc\" size=\"40\" value=\""
							+ encodeHtml(jobDescription) + "\" >");
			out.println("</td></tr>");
			out
					.println("<tr> 	<td  >Job type</td> ");
			out.println("<td >");
			// The job type is shown as plain text, not a form field, so update never receives one
			// and keeps the stored type.
			out.println("<b>" + encodeHtml(jobType) + "</b>");
			out.println("	</td> </tr> ");
			out.println("<tr> <td >Schedule mode</td> <td  >");
			
			// This form calls showWeekDays, while the add form calls showWeekDays1. Both receive
			// the same two mode codes.
			out
					.println("<select name=\"cmbScheduleMode\" onChange=\"showWeekDays('"+weekly+"','"+daily+"')\">");
			out.println("<option value=S");
			if (scdMode=='S') {
				out.println(" selected ");
			}
			out.println(">Startup");
			out.println("<option value=D");
			if (scdMode=='D') {
				out.println(" selected ");
			}
			out.println(">Daily");
			out.println("<option value=W");
			if (scdMode=='W') {
				out.println(" selected ");
			}
			out.println(">Weekly");
			out.println("<option value=E");
			if (scdMode=='E') {
				out.println(" selected ");
			}
			out.println(">Shutdown");
			out.println("</select>");
			out.println("</td>");
			out.println("</td> </tr> ");
			
			out
			.println("<tr> <td >Job Parameters <font color=\"red\">*</font></td>");
			out
					.println("<td> <input type=\"text\" name=\"txtParameters\"  size=\"40\" maxlength=\"80\"  value=\""
							+ encodeHtml(parameters) + "\" > </td> </tr> ");
			
			out
			.println("<th  colspan=\"2\" >Schdeule information</th>  ");			
			out.println("<tr> <td  >Days of week <font color=\"red\">*</font></td>");
			out.println("<td>");
			out
					.println("<select name=\"cmbDaysOfWeek\" multiple size=\"4\"");
			// The day list is editable only for weekly jobs, the only mode whose saved days keep
			// any 'X'.
			if(scdMode!='W')
			{
				out.println("disabled");				
			}
			out.println(">");
			out.println("<option value=\"1\" ");
			// Each option is preselected from the matching position in the stored day string.
			if (getSelectedWeekday(dow, 1, scdMode)) {
				out.println(" selected ");
			}
			out.println(">Sunday</option>");
			out.println("<option value=\"2\" ");
			if (getSelectedWeekday(dow, 2, scdMode)) {
				out.println(" selected ");
			}
			out.println(">Monday</option>");
			out.println("<option value=\"3\" ");
			if (getSelectedWeekday(dow, 3, scdMode)) {
				out.println(" selected ");
			}
			out.println("> Tuesday</option>");
			out.println("<option value=\"4\" ");
			if (getSelectedWeekday(dow, 4, scdMode)) {
				out.println(" selected ");
			}
			out.println(">Wednesday</option>");
			out.println("<option value=\"5\" ");
			if (getSelectedWeekday(dow, 5, scdMode)) {
				out.println(" selected ");
			}
			out.println(">Thursday</option>");
			out.println("<option value=\"6\" ");
			if (getSelectedWeekday(dow, 6, scdMode)) {
				out.println(" selected ");
			}
			out.println(">Friday</option>");
			out.println("<option value=\"7\" ");
			if (getSelectedWeekday(dow, 7, scdMode)) {
				out.println(" selected ");
			}
			out.println(">Saturday</option>");
			out.println("</select> </td>   </tr>");
			
			out.println(" <tr> <td  >Start Time</td>");
			out.println("<td  >");
			out.println("<input type=\"text\" name=\"txtStartTime\"  size=\"8\" maxlength=\"8\" value=\"" + encodeHtml(startTime)+"\"");
			// Start and end times are editable only for weekly and daily jobs. If they are still
			// disabled when the form is submitted, browsers leave them out and update saves null
			// for them.
			if (scdMode!='W' && scdMode!='D') {
				out.println(" disabled=\"true\" ");
			}
			out.println(">");
			out.println("</td> </tr> <tr > <td >End Time</td>");
			out.println("<td  >");
			out.println("<input type=\"text\" name=\"txtEndTime\"  size=\"8\" maxlength=\"8\"  value=\""
							+ encodeHtml(endTime) + "\" ");
			if (scdMode!='W' && scdMode!='D') {
				out.println(" disabled=\"true\" ");
			}
			out.println(">");
			out.println("</td> </tr> 	<tr> <td >Frequency</td> <td > <input type=\"text\" name=\"txtFrequency\"  size=\"2\" maxlength=\"2\"  value=\""
							+ frequency + "\" >");
			out.println("</td> </tr>");
			// The hidden id is what update uses to find the job to change.
			out
					.println("<input type=\"hidden\" name=\"jobid\" value=\""
							+ jobId + "\">");
			out
					.println("<th colspan=\"2\" style=\"text-align:center;\">");
			out
					.println("<input type=\"submit\" name=\"btnSubmit\" value=\"Update\" class=\"inputctl\">");
			out
					.println("<input type=\"reset\" value=\"Reset\" name=\"btnReset\"class=\"inputctl\">");
			out.println("</th>");
			out.println("</table>");
			job = null;
		} catch (Exception e) {
			// Whatever HTML was already written stays in place, and the error table is printed
			// after it.
			krystalSession.getExceptionHandler().addException("Error in retreiving job",e);
			try {
			out.println("<table class=\"datatable\">");
			out.println("<tr><td><b  style=\"color:red\">");
			out.println("Update failed. </b>Job does not exist.<a href=\"./jobs.jsp\"> Click here to edit.</a>");
			out.println("</td></tr>");
			out.println("</table>");
			}catch (Exception i){
				i.printStackTrace();
			}
		}
	}
	
	/**
	 * Tells whether day number index (1 = Sunday to 7 = Saturday) should show as selected. For
	 * example, for "0X000X0" and index 2, charAt(1) is 'X', which gives true, but only if the mode
	 * is 'W'.
	 */
	private boolean getSelectedWeekday(String weekString, int index,
	        char scdMode) {
	    // The mode test comes first and short-circuits. For non-weekly jobs the day string is
	    // never read, so a null or short string does no harm there.
	    if (scdMode == 'W' && weekString.charAt(index-1) == 'X') {
	        return true;
	    }
	    return false;
	}
	
	/**
	 * This escapes the five characters that matter in HTML text and quoted attributes. For
	 * example, a<b "c" becomes a&lt;b &quot;c&quot;. Null comes back as null, and string
	 * concatenation then prints it as "null".
	 */
	private String encodeHtml(String value) {
	    if (value == null) {
	        return null;
	    }
	    // The capacity is only a starting size. Escaped output can grow longer, and StringBuilder
	    // resizes as needed.
	    StringBuilder sb = new StringBuilder(value.length());
	    for (int i = 0; i < value.length(); i++) {
	        char c = value.charAt(i);
	        switch (c) {
	            case '&': sb.append("&amp;"); break;
	            case '<': sb.append("&lt;"); break;
	            case '>': sb.append("&gt;"); break;
	            case '"': sb.append("&quot;"); break;
	            case '\'': sb.append("&#39;"); break;
	            default: sb.append(c); break;
	        }
	    }
	    return sb.toString();
	}
	
	/**
	 * Saves an edited job. It loads the stored job by the hidden id, overwrites the form-backed
	 * fields, and calls updateJob. The job type is never set here, so the stored value stays. Any
	 * failure is recorded, and no result message is printed.
	 */
	public void update() {
		try {

			char scdmode = 'S';		
			short freq = 0;
			short jobId = 0;
			
			String jobid			= request.getParameter("jobid");
			String jobDescription	= request.getParameter("txtJobDesc");			
			String scdMode 			= request.getParameter("cmbScheduleMode");
			String parameters 		= request.getParameter("txtParameters");
			String daysOfWeek[] 	= request.getParameterValues("cmbDaysOfWeek");			
			String startTime 		= request.getParameter("txtStartTime");
			String endTime 			= request.getParameter("txtEndTime");
			String frequency 		= request.getParameter("txtFrequency");
											
			
			// A missing mode parameter throws here, before any lookup.
			scdmode = scdMode.charAt(0);
			
			// Frequency and id are both parsed before the database read, so bad input fails before
			// anything is loaded.
			freq = Short.parseShort(frequency);
			jobId = Short.parseShort(jobid);
			
			// Loading first keeps fields the form does not post, then setJobId sets the id again
			// on the loaded object.
			Job job = JobDAO.getInstance().readJobById(jobId);			
			job.setJobId(jobId);	
		
			String day7=  "0";
			String day6 = "0";
			String day5 = "0";
			String day4 = "0";
			String day3 = "0";
			String day2 = "0";
			String day1 = "0";
	
			// Uses the same day-string encoding as insert. A weekly save with no days chosen
			// throws on daysOfWeek.length and nothing is updated.
			if (scdmode=='W')
			{				
				for (int i=0;i< daysOfWeek.length;i++)
				{
					if(daysOfWeek[i].equals("1"))
					{
						day1 = "X";
					}
					if(daysOfWeek[i].equals("2"))
					{
						day2 = "X";
					}
					if(daysOfWeek[i].equals("3"))
					{
						day3 = "X";
					}
					if(daysOfWeek[i].equals("4"))
					{
						day4 = "X";
					}
					if(daysOfWeek[i].equals("5"))
					{
						day5 = "X";
					}
					if(daysOfWeek[i].equals("6"))
					{
						day6 = "X";
					}
					if(daysOfWeek[i].equals("7"))
					{
						day7 = "X";
					}
				}					
			}				
			// Non-weekly modes always store "0000000" here, which clears any days saved earlier.
			String dow = day1+day2+day3+day4+day5+day6+day7;		
						
			job.setJobDescription(jobDescription);
			// The single mode character goes back into the job as a one-character string.
			job.setScheduleMode(scdmode+"");
			job.setParameters(parameters);
			job.setDaysOfWeek(dow );
			job.setStartTime(startTime);
			job.setEndTime(endTime);
			job.setEveryMinute(freq);

			// The success message is written only after updateJob returns without an exception.
			JobDAO.getInstance().updateJob(job);
			out.println("<table class=\"datatable\">");
			out.println("<tr>");
			out.println("<td>Job <b>"+encodeHtml(jobDescription)+"</b> updated successfully. ");
			out.println("<a href=\"./jobs.jsp\" >Click here to edit more.</a> ");
			out.println("</td>");
			out.println("</tr>");
			out.println("</table>");

		} catch (Exception e) {			
			// No HTML is written on failure, so the screen shows nothing more after what was
			// printed earlier.
			krystalSession.getExceptionHandler().addException("Error in updating job",e);
			e.printStackTrace();
		}
	}
	
	/**
	 * Deletes every job whose id was posted from the list's checkboxes and prints one confirmation
	 * row per job. Jobs are handled in the order posted, and the first failure stops the loop.
	 * Jobs deleted before that stay deleted.
	 */
	public void delete() {
		try {
			// With no boxes checked this is null, and the length check below throws into the
			// catch.
			String[] jobIds = request.getParameterValues("jobid");
			String jobDescription = "";
			
			out.println("<table class=\"datatable\">");
			// The table is opened before the loop, so the failure rows printed in the catch still
			// fall inside it.
			for (int i = 0; i < jobIds.length; i++) {
				short jobId = Short.parseShort(jobIds[i]);
				// The job is read before it is deleted, only so its description can be shown. A
				// null result throws here, before the delete.
				Job job = JobDAO.getInstance().readJobById(jobId);
				jobDescription = job.getJobDescription();
				// Deletion happens before the confirmation row, so a row is printed only for a job
				// whose delete call returned.
				JobDAO.getInstance().deleteJob(jobId);
				out.println("<tr>");
				out.println("<td>");
				out.println("Job <b>"+encodeHtml(jobDescription)+"</b> deleted successfully.");
				out.println("</td>");
				out.println("</tr>");
				
			}
			out.println("<tr>");
			out.println("<td>");
			out.println("<a href=\"./jobs.jsp\">Click here to delete more.</a>");
			out.println("</td>");
			out.println("</tr>");
			out.println("</table>");
		} catch (Exception e) {			
			krystalSession.getExceptionHandler().addException("Error in deleting Jobs",e);
			// The failure row follows any confirmations already printed and then closes the table.
			try {
				out.println("<tr><td><b  style=\"color:red\">");
				out.println("Delete failed. </b>Job does not exist.<a href=\"./jobs.jsp\"> Click here to delete more.</a>");
				out.println("</td></tr>");
				out.println("</table>");
				}catch (Exception i){
					i.printStackTrace();
				}
		}
	}

	/**
	 * Called once from doStartTag. It picks the screen from the inherited mode: 1 list, 2 blank
	 * form, 3 insert, 4 edit form, 5 update, 6 delete.
	 */
	public void action(){		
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
	            // Any other mode value produces no output.
	            default:
	                break;
	        }
	}

}
