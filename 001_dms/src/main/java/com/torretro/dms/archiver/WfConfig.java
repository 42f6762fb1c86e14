/*
 * Reads workflow settings from the direct child elements of one configuration element into four
 * fields, which keep their defaults ("" and false) for any child that is absent.
 */
package com.torretro.dms.archiver;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WfConfig extends BaseArchiveObject {
	
	/**
	 * workflowInstance id 
	 */
	private String wfid = "";

	/**
	 * workflow name
	 */
	private String wfName = "";
	
	/**
	 * workflowInstance definition file
	 */
	private String wpdl = "";
	
	/**
	 * create workflow
	 */
	private boolean create = false;
	
	public WfConfig (Element wfConfigElement)
	{
		this.parse(wfConfigElement);
	}
	
	/**
	 * Each value is the trimmed first child node of a child element; a repeated name overwrites
	 * the earlier value and unknown names are ignored. A null element, or a first child with no
	 * node value such as a nested element, throws inside the try, so fields already read are kept
	 * and the rest keep their defaults.
	 */
	public void parse(Element baseElement)
	{
		try
		{
			Node node = null;
			Element childElement = null;
			NodeList children = baseElement.getChildNodes();
			int childrenLength = children.getLength();
			String nodeValue = null;
			String nodeName = null;
			
			for (int j = 0; j < childrenLength; j++) {
				node = children.item(j);
				if (node instanceof Element) {
					childElement = (Element) node;

					nodeValue = "";
					nodeName = childElement.getNodeName();
					if (childElement.hasChildNodes())
					{
						nodeValue = childElement.getFirstChild().getNodeValue();
						nodeValue = nodeValue.trim();
					}
					if (nodeName.equals(WFID))
						wfid = nodeValue;
					else if (nodeName.equals(WFNAME))
						wfName = nodeValue;
					else if (nodeName.equals(WPDL))
						wpdl = nodeValue;
					else if (nodeName.equals(CREATE))
					{
						String sCreate = nodeValue;
						create = getBoolean(sCreate);
					}
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace(System.out);
		}
	}
	
	public boolean isCreate() {
		return create;
	}

	public String getWfid() {
		return wfid;
	}

	public String getWfName() {
		return wfName;
	}

	public String getWpdl() {
		return wpdl;
	}
}
