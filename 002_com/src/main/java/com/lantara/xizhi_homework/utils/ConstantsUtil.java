package com.lantara.xizhi_homework.utils;

/**
 * Constants of the homework module.
 */
public class ConstantsUtil {
    /** The option letters, in option order. */
    public static final String[] ALPHA_ORDER = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J"};
}
