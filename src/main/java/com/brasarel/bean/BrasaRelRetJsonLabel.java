/*
 * Holds fixed string keys used to label values in JSON replies: general payload keys for single
 * values and lists, such as "string", "integer" and "unitinfos", and user profile keys such as
 * nickname and phone number. The class has only constants, so callers refer to them statically.
 */
package com.brasarel.bean;

public class BrasaRelRetJsonLabel {
	public static final String SC_GENERAL_JSONSTRING            = "string";
	public static final String SC_GENERAL_JSONSTRINGLIST        = "strings";
	public static final String SC_GENERAL_JSONINTEGER           = "integer";
	public static final String SC_GENERAL_JSONLONG              = "long";
	public static final String SC_GENERAL_JSON_BIGINT           = "bigint";
	public static final String SC_GENERAL_JSON_UNITINFO_LIST    = "unitinfos";
	public static final String SC_GENERAL_JSON_BUILDINFO_LIST   = "buildinfos";
	public static final String SC_GENERAL_JSON_ROOMINFO_LIST    = "roominfos";

	/**
	 * Profile-related keys, kept apart from the general payload keys above.
	 */
	public static final String SC_GENERAL_JSON_HEADADDR         = "headaddr";
	public static final String SC_GENERAL_JSON_NICKNAME         = "nickname";
	public static final String SC_GENERAL_JSON_PICTUREURL       = "picurl";
	public static final String SC_GENERAL_JSON_PHONENUMBER      = "phonenum";
	
}
