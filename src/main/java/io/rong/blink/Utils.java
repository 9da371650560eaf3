/*
 * Splits a combined id of the form user_tag at its last underscore. parseUserId keeps the part
 * before it, and parseTag the part after, falling back to "RongCloudRTC".
 */
package io.rong.blink;

public class Utils {

    private final static String SEPARATOR = "_";

    public static String parseUserId(String userId) {
        if (userId == null) {
            return null;
        }
        int index = userId.lastIndexOf(SEPARATOR);
        if (index > 0 && index < userId.length()) {
            return userId.substring(0, index);
        }
        return userId;
    }

    public static String parseTag(String userId) {
        if (userId == null) {
            return null;
        }
        int index = userId.lastIndexOf(SEPARATOR);
        // For example, "u1_cam" gives tag "cam", while "u1_" or "_cam" (index 0) give the default
        // tag.
        if (index > 0 && index < userId.length() - 1) {
            return userId.substring(index + 1);
        }
        return "RongCloudRTC";
    }

}
