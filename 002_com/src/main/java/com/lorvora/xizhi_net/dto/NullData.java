package com.lorvora.xizhi_net.dto;

/**
 * The data of a response that carries none.
 */
public class NullData {
}
