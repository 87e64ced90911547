/*
 * Shared cipher settings that EncryptUtil reads: transformation, key algorithm and the charset for
 * key bytes.
 */
package com.evrebex.util;

/**
 * AES加密
 */
public class Constant {
    /**
     * 加密模式及填充方式
     */
    public static String cipherTransformation = "AES/ECB/PKCS5Padding";
    public static String cipherAlgorithm = "AES";
    /**
     * 字符串加密编码，譬如说utf-8
     */
    public static String charsetName = "UTF-8";
}
