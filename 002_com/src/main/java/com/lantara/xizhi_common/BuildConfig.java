package com.lantara.xizhi_common;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.lantara.xizhi_common";
  @Deprecated
  public static final String APPLICATION_ID = "com.lantara.xizhi_common";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 16;
  public static final String VERSION_NAME = "2.1.0";
  public static final String osType = "10000000000000";
  // 是否支持护眼模式
  public static final boolean supportEyeProtection = false;
  // 是否支持窗模式引导提示
  public static final boolean supportWindowModelReminder = false;
  // 是否支持登录账号输入非纯手机号
  public static final boolean supportLoginUsernameNotOnlyPhone = false;
  // 是否支持作业按题目跳转
  public static final boolean supportHomerworkExercisesJumpTopic = true;
  // 是否支持作业显示步骤图片
  public static final boolean supportHomeworkShowStepImages = true;
}
