/*
 * Shared static settings that any class can read or overwrite at runtime.
 */
package com.lorvora.xizhi_wrongquestion.common.utils;

public class WrongQuestionConfig {
    public static int TEXTVIEWSIZE = 1;
    public static String token = "";

}
