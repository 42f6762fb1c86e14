package com.torretro.dms.tags;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Base of the Krystal tags: holds the request objects of the page and the tag's mode
 * (1 list, 2 add, 3 insert, 4 edit, 5 update, 6 delete, 7 and 8 as each tag names).
 */
public class BaseTag extends TagSupport {

	protected HttpServletRequest request;
	protected HttpServletResponse response;
	protected HttpSession session;
	protected JspWriter out;
	protected int mode;

	public BaseTag() {
		super();
	}

	/** Fills request, response, session and out from the page. */
	protected void init(PageContext pageContext) {
		request = (HttpServletRequest) pageContext.getRequest();
		response = (HttpServletResponse) pageContext.getResponse();
		session = pageContext.getSession();
		out = pageContext.getOut();
	}

	public int getMode() {
		return mode;
	}

	/** The tag attribute "mode". */
	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * Writes links to the other pages of a list of total rows, count rows a page; page counts
	 * from 0 and is handed on as url + "page=N". Nothing is written when one page holds all.
	 */
	protected void showPagination(int total, String url, int page, int count) throws IOException {
		if (count <= 0 || total <= count) {
			return;
		}
		int pages = (total + count - 1) / count;
		out.println("<table class=\"datatable\"><tr><td style=\"text-align:center;\">Page ");
		for (int i = 0; i < pages; i++) {
			if (i == page) {
				out.println("<b>" + (i + 1) + "</b>");
			} else {
				out.println("<a href=\"" + url + "page=" + i + "\">" + (i + 1) + "</a>");
			}
		}
		out.println("</td></tr></table>");
	}
}
