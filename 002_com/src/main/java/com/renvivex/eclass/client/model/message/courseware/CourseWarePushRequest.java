/*
 * Command message describing a courseware item to fetch: an id, a URL, a task id, a transport type
 * string and a nested group-cast address block. The three TYPE constants give the type strings the
 * class names. getType turns a null type into an empty string, so callers can compare it without a
 * null check.
 */
package com.renvivex.eclass.client.model.message.courseware;

import com.renvivex.eclass.client.model.message.CommandMessage;

public class CourseWarePushRequest extends CommandMessage {
    /**
     * Type strings meant for comparison with getType(); setType does not restrict values to these
     * three.
     */
    public static final String TYPE_HTTP_ONLINE = "http-online";
    public static final String TYPE_HTTP_LOCAL = "http-local";
    public static final String TYPE_UDP = "udp";

    private String coursewareId;
    private String coursewareUrl;
    private String taskId;
    /**
     * Null until set; nothing in this class fills it in.
     */
    private GroupCastInfo multicastInfo;
    private String type;

    public String getCoursewareId() {
        return coursewareId;
    }

    public void setCoursewareId(String coursewareId) {
        this.coursewareId = coursewareId;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public GroupCastInfo getMulticastInfo() {
        return multicastInfo;
    }

    public void setMulticastInfo(GroupCastInfo multicastInfo) {
        this.multicastInfo = multicastInfo;
    }

    public String getCoursewareUrl() {
        return coursewareUrl;
    }

    public void setCoursewareUrl(String coursewareUrl) {
        this.coursewareUrl = coursewareUrl;
    }

    /**
     * Returns an empty string rather than null, so getType().equals(TYPE_UDP) cannot throw a
     * NullPointerException; the stored field itself may still be null.
     */
    public String getType() {
        return type == null ? "" : type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Group-cast addresses: a cast IP and port plus a separate retry IP and port; the ports are
     * unchecked ints that default to 0.
     */
    public static class GroupCastInfo {
        private String castIp;
        private String retryIP;
        private int castPort;
        private int retryPort;

        public String getCastIp() {
            return castIp;
        }

        public void setCastIp(String castIp) {
            this.castIp = castIp;
        }

        public int getCastPort() {
            return castPort;
        }

        public void setCastPort(int castPort) {
            this.castPort = castPort;
        }

        public String getRetryIP() {
            return retryIP;
        }

        public void setRetryIP(String retryIP) {
            this.retryIP = retryIP;
        }

        public int getRetryPort() {
            return retryPort;
        }

        public void setRetryPort(int retryPort) {
            this.retryPort = retryPort;
        }

        @Override
        public String toString() {
            return "GroupCastInfo{" +
                    "castIp='" + castIp + '\'' +
                    ", castPort=" + castPort +
                    ", retryIP='" + retryIP + '\'' +
                    ", retryPort=" + retryPort +
                    '}';
        }
    }
}
