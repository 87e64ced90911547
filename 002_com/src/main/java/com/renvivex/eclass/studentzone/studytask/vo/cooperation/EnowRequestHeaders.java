package com.renvivex.eclass.studentzone.studytask.vo.cooperation;

/**
 * The headers part of a courseware page's request (EnowRequestBean, read from the page's JSON by
 * Gson). The app acts on the request's type alone and reads no member of it.
 */
public class EnowRequestHeaders {
}
