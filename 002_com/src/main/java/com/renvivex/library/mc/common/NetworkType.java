package com.renvivex.library.mc.common;

/** The vendor push network of the device: Huawei, Xiaomi, OPPO, or none (the rtmq connection alone). */
public final class NetworkType {
    public static final int UNKNOWN = 0;
    public static final int VENDOR_ONE = 1;
    public static final int VENDOR_TWO = 2;
    public static final int VENDOR_THREE = 3;
}
