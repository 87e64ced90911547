package com.renvivex.fridayreport;

/**
 * The bases of an app's own analytics names: its event property keys and its event codes.
 */
public class EventDefine {

    public static class EventProps {
    }

    public static class EventCode {
    }
}
