/*
 * Constant names of a preferences file and its user key.
 */
package com.teldefen.finals;

public class SharePrefKey {

    public static final String XML_NAME_USER_INFO = "xml_userinfo";
    public static final String SP_KEY_USER = "key_userinfo";
}
