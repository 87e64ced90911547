/*
 * Pairs an error code with the meeting number returned for a fast-created conference.
 */
package com.synevel.maxme;

public class MeetingResult {
    public String meetingNum;
    public int errorCode;
}
