/*
 * Holds fixed values for version-update requests: the scheme, the update path, log tag prefixes
 * and a 50 MB cache threshold.
 */
package com.evrebex.myou.update;

/**
 * 版本更新常量
 */
public class Constant {
  public static final String SERVER_SCHEMA = "http";

  /* 版本更新接口 */
  public static final String SERVER_PATH_UPDATE = "/api/v1/update/";

  /** 日志字符串标签前缀 */

  public static final String TAG_REQUEST = "request : \n ";
  public static final String TAG_RESPONSE = "response : \n ";

  /** 缓存阈值，50MB */
  public static final long CACHE_CLEAR_THRESHOLD = 50 * 1024 * 1024;
}
