package com.renvivex.eclass.client.model;

/**
 * Wifi信息
 */
public class AccessPoint {

    private static final char DOUBLE_QUOTE_MARKS = '"';

    private static final String ESCAPE_DOUBLE_QUOTE_MARKS = "\"";

    public static final int SECURITY_NONE = 0;

    public static final int SECURITY_WEP = 1;

    public static final int SECURITY_PSK = 2;

    public static final int SECURITY_EAP = 3;

    private static final String SECURITY_PSK_STRING = "1";
    private static final String SECURITY_WEP_STRING = "2";

    private static final int NUMBER_ONE = 1;
    private static final int NUMBER_ZERO = 0;
    public String mSsid;
    public int mSecurity;
    public String mPassword;

    /**
     * Maps the security string: "1" gives SECURITY_PSK (2) and "2" gives SECURITY_WEP (1).
     * Anything else, null included, gives SECURITY_NONE. SECURITY_EAP is never set here.
     */
    public AccessPoint(String ssid, String security, String password) {
        this.mSsid = ssid;
        if (SECURITY_PSK_STRING.equals(security)) {
            this.mSecurity = SECURITY_PSK;
        } else if (SECURITY_WEP_STRING.equals(security)) {
            this.mSecurity = SECURITY_WEP;
        } else {
            this.mSecurity = SECURITY_NONE;
        }
        this.mPassword = password;
    }

    /**
     * Removes double quotes (") if present in the string.
     *
     * @param string
     *        String which might contain ""
     * @return string without the double quotes
     */
    public static String removeDoubleQuotes(String string) {
        if (string == null) {
            return null;
        }
        int length = string.length();
        // Length above one leaves a lone quote unchanged. Only one outer pair is stripped: "\"\""
        // becomes empty and "\"ab\"" becomes "ab".
        if ((length > NUMBER_ONE) && (string.charAt(NUMBER_ZERO) == DOUBLE_QUOTE_MARKS)
                && (string.charAt(length - NUMBER_ONE) == DOUBLE_QUOTE_MARKS)) {
            return string.substring(1, length - 1);
        }
        return string;
    }

    /**
     * Adds double quotes (") around the string.
     *
     * @param string the string
     * @return the string with double quotes around it
     */
    public static String convertToQuotedString(String string) {
        if (null == string) {
            return null;
        }
        // Inner quotes are not escaped, so for any non-null input removeDoubleQuotes gives back
        // exactly the original string.
        return ESCAPE_DOUBLE_QUOTE_MARKS + string + ESCAPE_DOUBLE_QUOTE_MARKS;
    }
}
