/*
 * Declares seven string constants that give the upper-case names of URL request parameters, one
 * per key such as TYPE, ID and PAGE.
 */
package com.torretro.dms.tags.cpanel;

public interface Constants {
	public static final String URL_PARAM_NAME_SN = "SN";
	public static final String URL_PARAM_NAME_TYPE = "TYPE";
	public static final String URL_PARAM_NAME_ID = "ID";
	public static final String URL_PARAM_NAME_NAME = "NAME";
	public static final String URL_PARAM_NAME_VERSION = "VERSION";
	public static final String URL_PARAM_NAME_PAGE = "PAGE";
	public static final String URL_PARAM_NAME_ACTION = "ACTION";
}
