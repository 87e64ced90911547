/*
 * Holds the connection settings shared across the client in one lazily created instance: subject,
 * host, port and subject code. CommandMessageHelper writes the subject code whenever a parsed
 * message carries one, and reads the subject for its analytics events. The port starts at 41000;
 * host, subject and subject code start null until set.
 */
package com.renvivex.eclass.client.helper;

public class ConnectionInfoHelper {

    public String getSubjectCode() {
        return subjectCode;
    }

    public void setSubjectCode(String subjectCode) {
        this.subjectCode = subjectCode;
    }

    private String subject;
    private String host;
    private int port = 41000;
    private String subjectCode;

    /**
     * Being volatile lets the double-checked creation in getInstance hand other threads a fully
     * built object.
     */
    private static volatile ConnectionInfoHelper instance;

    private ConnectionInfoHelper() {
    }

    public static ConnectionInfoHelper getInstance() {
        if (instance == null) {
            synchronized (ConnectionInfoHelper.class) {
                if (instance == null) {
                    instance = new ConnectionInfoHelper();
                }
            }
        }
        return instance;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getSubject() {
        return subject;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    // Non-positive values keep the current port.
    public void setPort(int port) {
        if (port > 0) {
            this.port = port;
        }
    }
}
