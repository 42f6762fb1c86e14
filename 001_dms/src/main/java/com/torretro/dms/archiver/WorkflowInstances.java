/*
 * Builds a list of WorkflowInstanceObject entries from the WORKFLOWINSTANCE elements under one
 * element. Each entry goes at the index given by its nr attribute and gets its indexValue children
 * by their sequence.
 */
package com.torretro.dms.archiver;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WorkflowInstances extends BaseArchiveObject
{
	ArrayList workflowInstanceList = new ArrayList();
	public  WorkflowInstances(Element workflowInstance)
	{
		parse(workflowInstance);
	}
	public void parse(Element baseElement)
	{
		try
		{
			// getElementsByTagName also matches nested elements at any depth, in document order;
			// an exception ends the loop, and only instances already added remain.
			NodeList baseList = baseElement.getElementsByTagName(WORKFLOWINSTANCE);
			int baselength = baseList.getLength();
			Element documentElement = null;

			for (int i=0; i < baselength; i++)
			{
				documentElement = (Element) baseList.item(i);
				WorkflowInstanceObject workflowInstanceObject = new WorkflowInstanceObject();
				String nr = documentElement.getAttribute(NUMBER);
				int number = getInt(nr);
				
				Node node = null;
				Element childElement = null;
				NodeList children = documentElement.getChildNodes();
				int childrenLength = children.getLength();
				String nodeName = null;
				String nodeValue = null;
				
				String sequence = "";
				String indexValue = "";

				// Only direct child elements named INDEXVALUE count; a repeated sequence keeps the
				// last value.
				for (int j = 0; j < childrenLength; j++) {
					node = children.item(j);
					if (node instanceof Element) {
						childElement = (Element) node;
						nodeName = childElement.getNodeName();
						nodeValue = "";
						if (childElement.hasChildNodes())
							nodeValue = getElementValue(childElement);
						if (nodeName.equals(INDEXVALUE))
						{
							indexValue = nodeValue;
							sequence = childElement.getAttribute(SEQUENCE);
							int seq = getInt(sequence);
							workflowInstanceObject.setIndexValue(seq, indexValue);
						}
					}
				}
				addWorkflowInstance(number, workflowInstanceObject);
			}
		} catch (Exception e)
		{
			e.printStackTrace(System.out);
		}
	}
	/**
	 * Pads with empty strings up to seq, so a list holding only nr 2 has "" at 0 and 1 and the
	 * object at 2; a later instance with the same number replaces the earlier one.
	 */
	public void addWorkflowInstance(int seq, WorkflowInstanceObject workflowInstanceObject)
	{
		int length = workflowInstanceList.size();
		if (seq >= length)
		{
			for(int i = length; i <= seq; i++)
				workflowInstanceList.add(i, "");
		}
		workflowInstanceList.set(seq, workflowInstanceObject);
	}
	/**
	 * Only slots set by addWorkflowInstance hold an object; padded slots hold the empty string.
	 */
	public WorkflowInstanceObject getWorkflowInstanceObject(int seq){
		return (WorkflowInstanceObject) workflowInstanceList.get(seq);
	}
	public static String FILENAME = "fileName";
	public static String INDEXVALUE = "indexValue";
	public static String SEQUENCE = "sequence";
	public static String WORKFLOWINSTANCE = "workflowInstance";
	public static String NUMBER = "nr";
}
