package com.lantara.xizhi_common.bean;

/**
 * A response bean that nothing in the app reads yet.
 */
public class UtilVersionCheckBookData {
}
