package com.obtalio.tbcommon.utils;

/**
 * Text masking helpers.
 */
public class RegularUtils {

    /**
     * Masks the middle four digits of an 11-digit phone number: 13812341234 becomes 138****1234.
     * Other values are returned unchanged, and null gives "".
     */
    public static String phoneNoHide(String phone) {
        if (phone == null) {
            return "";
        }
        return phone.replaceAll("^(\\d{3})\\d{4}(\\d{4})$", "$1****$2");
    }
}
