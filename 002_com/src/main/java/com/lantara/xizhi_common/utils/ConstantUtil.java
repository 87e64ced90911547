package com.lantara.xizhi_common.utils;

/**
 * Names of the eye-protection reminder's settings: the preferences file and the key of its
 * period (minutes: 20, 30, 50, or -1), which UITimeReceiver.initReceiverPeriod reads.
 */
public class ConstantUtil {
    public static final String XIZHI_EVE_PROTECTION_REMINDER = "xizhi_eve_protection_reminder";
    public static final String XIZHI_EVE_PROTECTION_REMINDER_SETTINGS_TYPE = "xizhi_eve_protection_reminder_settings_type";
}
